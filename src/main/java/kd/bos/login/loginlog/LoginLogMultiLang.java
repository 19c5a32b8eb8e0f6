/*
 * Maps thirteen login-log message codes to localized descriptions. A static block loads each text
 * once through ResManager under the bos-svc-common project. It stores the text under its own code,
 * which is also the resource id. getLoginLogDesc takes a code, checks the map, then loads the
 * resource again for the text it returns. When there is no text it falls back to the code itself.
 */
package kd.bos.login.loginlog;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;

public class LoginLogMultiLang {
	/**
	 * Written only in the static initializer and only read afterwards, so it holds exactly the
	 * thirteen entries put below.
	 */
	private static Map<String, String> loginLogMultiLangMap = new HashMap<>(8);
	/**
	 * Project name passed with every resource lookup in this class.
	 */
	private static final String BOS_SVC_COMMON = "bos-svc-common";
	/**
	 * Public codes for callers to pass to getLoginLogDesc; each value equals its constant's name.
	 */
	public static final String LOGINLOGMULTILANG_0 = "LOGINLOGMULTILANG_0";
	public static final String LOGINLOGMULTILANG_1 = "LOGINLOGMULTILANG_1";
	public static final String LOGINLOGMULTILANG_2 = "LOGINLOGMULTILANG_2";
	public static final String LOGINLOGMULTILANG_3 = "LOGINLOGMULTILANG_3";
	public static final String LOGINLOGMULTILANG_4 = "LOGINLOGMULTILANG_4";
	public static final String LOGINLOGMULTILANG_5 = "LOGINLOGMULTILANG_5";
	public static final String LOGINLOGMULTILANG_6 = "LOGINLOGMULTILANG_6";
	public static final String LOGINLOGMULTILANG_7 = "LOGINLOGMULTILANG_7";
	public static final String LOGINLOGMULTILANG_8 = "LOGINLOGMULTILANG_8";
	public static final String LOGINLOGMULTILANG_9 = "LOGINLOGMULTILANG_9";
	public static final String LOGINLOGMULTILANG_10 = "LOGINLOGMULTILANG_10";
	public static final String LOGINLOGMULTILANG_11 = "LOGINLOGMULTILANG_11";
	public static final String LOGINLOGMULTILANG_12 = "LOGINLOGMULTILANG_12";
	static {
		// For each entry the map key and the resource id are the same constant, and the Chinese
		// text is passed as the first argument.
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_0, ResManager.loadKDString("登录",LOGINLOGMULTILANG_0, BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_1, ResManager.loadKDString("登录成功",LOGINLOGMULTILANG_1, BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_2, ResManager.loadKDString("退出",LOGINLOGMULTILANG_2, BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_3, ResManager.loadKDString("退出成功",LOGINLOGMULTILANG_3, BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_4, ResManager.loadKDString("踢出用户成功",LOGINLOGMULTILANG_4, BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_5, ResManager.loadKDString("用户已超时退出",LOGINLOGMULTILANG_5, BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_6, ResManager.loadKDString("密码错误，登录失败",LOGINLOGMULTILANG_6,  BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_7, ResManager.loadKDString("用户密码修改成功",LOGINLOGMULTILANG_7,  BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_8, ResManager.loadKDString("修改用户密码",LOGINLOGMULTILANG_8,  BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_9, ResManager.loadKDString("登录失败，当前用户受IP管控，请联系管理员。",LOGINLOGMULTILANG_9,  BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_10, ResManager.loadKDString("锁定用户",LOGINLOGMULTILANG_10,  BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_11, ResManager.loadKDString("用户锁定成功。",LOGINLOGMULTILANG_11,  BOS_SVC_COMMON));
		loginLogMultiLangMap.put(LOGINLOGMULTILANG_12, ResManager.loadKDString("解锁",LOGINLOGMULTILANG_12,  BOS_SVC_COMMON));
	}
	/**
	 * @param i18nKey
	 *            登录日志多语言编码
	 * @return 多语言描述，无对应描述时返回编码本身
	 */
	public static String getLoginLogDesc(String i18nKey) {
		// A null here means the code is not one of the thirteen in the map.
		String originLoginLog = loginLogMultiLangMap.get(i18nKey);
		// Example: getLoginLogDesc("LOGINLOGMULTILANG_99") finds nothing and returns
		// "LOGINLOGMULTILANG_99". A null code also gets a null lookup, since HashMap allows it,
		// and null is returned.
		if (StringUtils.isBlank(originLoginLog)) {
			return i18nKey;
		}
		// Loads the resource again when called instead of returning the text cached at class load.
		// The cached text is passed as the first argument, along with the code and the same
		// project.
		String loginLog = ResManager.loadKDString(loginLogMultiLangMap.get(i18nKey), i18nKey, BOS_SVC_COMMON);
		// A blank result from this second load also falls back to the code.
		if(StringUtils.isNotBlank(loginLog)){
		    return loginLog;
        }else {
		    return i18nKey;
        }

	}

}
