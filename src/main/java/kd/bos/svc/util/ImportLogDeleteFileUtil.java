/*
 * Helpers for pages that show import and export log attachments. They read whether the page was
 * opened from the log menu and the import.candeletefile switch, and check the current user's
 * permissions. They also append context parameters to a URL, build the no-permission message and
 * write operation logs through the shared ILogService. Two lookups fall back instead of failing:
 * getBizAppId tries the app cache and then the form number. getNoDeletePermissionMsg uses the form
 * id when the caption cannot be read.
 */
package kd.bos.svc.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ImportLogDeleteFileUtil {

	private static final String IS_FROM_LOG_MENU = "isfromlogmenu";
	private static final ILogService logService = ServiceFactory.getService(ILogService.class);
	private static final Log log = LogFactory.getLog(ImportLogDeleteFileUtil.class);
	private static final String BOS_SVC_COMMON = "bos-svc-common";

	
	public static final String DELETE_PERM_ITEM = "4715e1f1000000ac";

	/**
	 * 是否从导入记录菜单点击进入
	 */
	public static boolean isFromLogMenu(FormShowParameter formShowParameter) {
		Object isfromMenu = formShowParameter.getCustomParam(IS_FROM_LOG_MENU);
		// Only the exact string "true" counts; an absent parameter gives false.
		return StringUtils.equals("true", (String) isfromMenu);
	}

	public static FileService getFileService() {
		return FileServiceFactory.getAttachmentFileService();
	}

	/**
	 * 查询是否可以删除附件
	 */
	public static boolean isCanDeleteFile() {
		// Defaults to false when the property is unset, so deletion stays off unless it is set to
		// "true".
		return StringUtils.equals("true", System.getProperty("import.candeletefile", "false"));
	}

	/**
	 * @deprecated  use createAppLog
	 */
	@Deprecated
	public static void createAppLog(String formId, String bizAppId, String opName, String opDesc) {
		// Older form that logs a plain-text name and description, without multilingual bridges.
		AppLogInfo appLogInfo = buildAppInfo(formId, bizAppId, opName, opDesc);
		logService.addLog(appLogInfo);
	}

	/**
	 * 添加操作日志
	 */
	public static void createAppLog(String formId, String bizAppId, MultiLangEnumBridge opNameBridge,
			MultiLangEnumBridge opDescBridge, String... opDescArgs) {
		OpLogAppInfo appLogInfo = new OpLogAppInfo();
		appLogInfo.setBizAppID(bizAppId);
		appLogInfo.setBizObjID(formId);
		// The operation name goes under the fixed "attachOp" key, and the description is built
		// from opDescBridge together with opDescArgs.
		appLogInfo.setOpName("attachOp", opNameBridge);
		appLogInfo.setOpDesc(opDescBridge, opDescArgs);
		logService.addLog(appLogInfo);
	}

	private static AppLogInfo buildAppInfo(String formId, String bizAppId, String opName, String opDesc) {
		AppLogInfo appLogInfo = new AppLogInfo();
		appLogInfo.setBizAppID(bizAppId);
		appLogInfo.setBizObjID(formId);
		appLogInfo.setOpName(opName);
		appLogInfo.setOpDescription(opDesc);
		return appLogInfo;
	}

	public static String getBizAppId(String appId, String formId) {
		// 按appId取不到应用时，按表单编码查找
		String bizAppId;
		try {
			// Any failure here, including an unknown appId that yields no app info, falls back to
			// looking the app up by form number.
			bizAppId = AppMetadataCache.getAppInfo(appId).getId();
		} catch (Exception e) {
			log.error(e);
			bizAppId = BizAppServiceHelp.getAppIdByFormNum(formId);
		}
		return bizAppId;
	}

	public static boolean checkDeletePermission(String appId, String formId, String permItemId) {

		//当前用户id
		long currUserId = RequestContext.get().getCurrUserId();
		// 判断当前用户是否有该权限项
		return PermissionServiceHelper.checkPermission(currUserId, appId, formId, permItemId);
	}

	public static String wrapUrl(FormShowParameter formShowParameter, String url) {

		//子页面标记
		if (ImportLogDeleteFileUtil.isFromLogMenu(formShowParameter)) {
			// Parameters are appended with &, so url is expected to already carry a query string.
			// For example, "x?a=1" with appId "app" and form "f" becomes "x?a=1&appId=app&fId=f".
			url = url + "&isfromlogmenu=true";
		}
		String appId = formShowParameter.getAppId();
		String fId = formShowParameter.getFormId();
		//附带应用id和表单id
		if (StringUtils.isNotEmpty(appId)) {
			url = url + "&appId=" + appId;
		}
		if (StringUtils.isNotEmpty(fId)) {
			url = url + "&fId=" + fId;
		}
		return url;
	}

	public static String getNoDeletePermissionMsg(String formId) {
		//无删除权限时的提示信息
		String msg = ResManager.loadKDString("您没有“%s”的删除权限，请联系管理员。",
				"ImportLogDeleteFileUtil_0",
				BOS_SVC_COMMON);
		try {
			FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
			LocaleString caption = formConfig.getCaption();
			// The caption's locale value fills the single %s; if the config cannot be read, the
			// form id is used instead.
			msg = String.format(msg, caption.getLocaleValue());
		} catch (Exception e) {//兼容处理
			log.error(e);
			msg = String.format(msg, formId);
		}
		return msg;
	}

}
