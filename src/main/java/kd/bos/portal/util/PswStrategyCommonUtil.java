/*
 * Checks a proposed new password against the password strategy attached to a user. It returns a
 * map with a "success" flag and, on failure, a localized "msg". The strategy comes from the user's
 * pswstrategy reference, and its rules are applied in order: minimum length, required character
 * kinds, reuse of recent passwords, then membership in a weak-password table. Length and
 * composition are both always checked, so their messages can combine; the history and
 * weak-password checks run only while every earlier check has passed. Strategy lookup errors
 * become a failed result rather than being thrown.
 */
package kd.bos.portal.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.util.PasswordUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.PasswordEncryptUtil;

public class PswStrategyCommonUtil {
    private static Log logger = LogFactory.getLog(PswStrategyCommonUtil.class);
    private static final String SUCCESS = "success";
    private static final String BOS_SVC_COMMON = "bos-svc-common";
    private static final String BOS_USER = "bos_user";
    /**
     * Each pattern is applied with find, so it needs only one matching character anywhere in the
     * password.
     */
    private static Pattern numPattern = Pattern.compile("[0-9]");
    private static Pattern lowerPattern = Pattern.compile(".*?[a-z]+.*?");
    private static Pattern upperPattern = Pattern.compile(".*?[A-Z]+.*?");
    /**
     * The class covers ASCII punctuation and full-width Chinese punctuation; letters, digits and
     * spaces do not count as special.
     */
    private static Pattern specialCharPattern = Pattern.compile("[`~!@#$%^&*()_+=|{}\':;\',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
    private static Pattern allLetterPattern = Pattern.compile("[A-Za-z]");


    /**
     * 根据密码策略校验密码
     *
     * @param newpsw 新密码
     * @return map(key:success为false时校验失败;key:msg校验失败时,密码策略的校验提示语)
     */
    public static Map<String, Object> verifyPwdByStrategy(String newpsw) {
        // Uses the user of the current request context.
        long userId = RequestContext.get().getCurrUserId();
        return verifyPwdByStrategy(userId, newpsw);
    }


    /**
     * 根据密码策略校验密码
     * 修改密码校验密码策略、新增校验当前密码必须满足密码策略
     * @param userId 用户的fid
     * @param newpsw 新密码
     * @return map(key:success为false时校验失败;key:msg校验失败时,密码策略的校验提示语)
     */
    public static Map<String, Object> verifyPwdByStrategy(long userId, String newpsw) {
        // If no user is found, the strategy lookup returns null and the password passes with no
        // message.
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, BOS_USER);
        DynamicObject pswstrategObject = null;
        Map<String, Object> result = new HashMap<>(8);
        try {
            pswstrategObject = getPswStrategyDynamicObject(user);
        } catch (KDException e) {
            // A KDException carries a user-facing text, such as the missing-strategy message, and
            // that text is passed through.
            logger.error("getPswStrategyDynamicObject error", e);
            result.put(SUCCESS, false);
            result.put("msg", e.getMessage());
            return result;
        } catch (Exception e) {
            // Any other failure gets a fixed localized message instead of the raw exception text.
            logger.error("getPswStrategyDynamicObject error", e);
            result.put(SUCCESS, false);
            result.put("msg", ResManager.loadKDString("获取用户密码策略失败。", "PswStrategyCommonUtil_10", BOS_SVC_COMMON));
            return result;
        }
        boolean flag = true;
        List<String> tipList = new ArrayList<>(0);
        //密码策略为空时,直接返回密码校验通过
        if (Objects.nonNull(pswstrategObject)) {
            // 校验密码长度
            String checkPswLengthMsg = checkPswLength(newpsw, pswstrategObject);
            // Length and composition failures both collect. For example, "ab" under a minimum
            // length of 8 with digits required gives two tips.
            if (checkPswLengthMsg != null) {
                flag = false;
                tipList.add(checkPswLengthMsg);
            }
            // 校验密码组成
            String checkPswFormatMsg = checkPswFormat(newpsw, pswstrategObject);
            if (checkPswFormatMsg != null) {
                flag = false;
                tipList.add(checkPswFormatMsg);
            }
            //校验密码是否重复
            if (flag) {
                // Reuse is checked only when length and composition passed, so the history is not
                // hashed for a password already rejected.
                String checkPswRepeatTimesMsg = checkPswRepeatTimes(newpsw, pswstrategObject, user);
                if (checkPswRepeatTimesMsg != null) {
                    flag = false;
                    tipList.add(checkPswRepeatTimesMsg);
                }
            }
            //新密码不能是弱口令
            if (flag) {
                // The weak-password lookup likewise runs only after every earlier rule passed, so
                // at most one of these last two messages appears.
                String isWeakPswMsg = checkWeakPsw(newpsw, pswstrategObject);
                if (isWeakPswMsg != null) {
                    flag = false;
                    tipList.add(isWeakPswMsg);
                }
            }
        }
        if (tipList.size() > 0) {
            // Tips are joined with a full-width comma and wrapped in the localized "新密码%1$s。"
            // template.
            String allMsg = String.join("，", tipList);
            String msg = String.format(ResManager.loadKDString("新密码%1$s。", "PswStrategyCommonUtil_0", BOS_SVC_COMMON), allMsg);
            result.put("msg", msg);
        }
        // success is true when no rule failed, including when there is no strategy; msg is then
        // absent.
        result.put(SUCCESS, flag);
        return result;
    }


    /**
     * 校验密码长度
     * @param psw 新密码
     * @param pswstrategObject 密码策略
     * @return 密码长度校验msg
     */
    private static String checkPswLength(String psw, DynamicObject pswstrategObject) {
        String msg = null;
        int fminlength = pswstrategObject.getInt("minlength");
        // The length is counted in UTF-16 code units.
        if (psw.length() < fminlength) {
            msg = String.format(ResManager.loadKDString("新密码长度不能小于%1$s个字符", "PswStrategyCommonUtil_1", BOS_SVC_COMMON), fminlength);
        }
        return msg;
    }


    private static String checkPswFormat(String psw, DynamicObject pswstrategObject) {
        String msg = null;
        List<String> tipFieldList = new ArrayList<>(0);
        // 检查密码是否包含数字
        boolean containNum = checkPswContainNum(psw, pswstrategObject, tipFieldList);
        // 检查密码是否包含字母
        boolean containLetter = checkPswContainLetter(psw, pswstrategObject, tipFieldList);
        // 检查密码是否包含特殊字符
        boolean containSpecialChar = checkPswContainSpecialChar(psw, pswstrategObject, tipFieldList);
        // Kinds that are not required return true, so only an enabled and unmet kind makes this
        // false.
        boolean flag = (containNum && containLetter && containSpecialChar);
        // Every enabled kind adds its label whether met or not, so the message lists all required
        // kinds. With digits and special characters required, "abc1" yields "需要包含数字、特殊字符".
        if (!flag && tipFieldList.size() > 0) {
            String fieldMsg = String.join("、", tipFieldList);
            msg = String.format(ResManager.loadKDString("需要包含%1$s", "PswStrategyCommonUtil_2", BOS_SVC_COMMON), fieldMsg);
        }
        return msg;
    }


    /**
     * 检查密码是否包含数字
     * @param psw 新密码
     * @param pswstrategObject 密码策略
     * @param tipFieldList 需要展示的提示字段
     * @return true:校验通过;false:校验失败
     */
    private static boolean checkPswContainNum(String psw, DynamicObject pswstrategObject, List<String> tipFieldList) {
        boolean flag = true;
        boolean fisnumber = pswstrategObject.getBoolean("isnumber");
        if (fisnumber) {
            if (!regexMatch(numPattern, psw)) {
                flag = false;
            }
            // The label is added even when a digit is present, so the full requirement list can be
            // built.
            tipFieldList.add(ResManager.loadKDString("数字", "PswStrategyCommonUtil_3", BOS_SVC_COMMON));
        }
        return flag;
    }


    /**
     * 检查密码是否包含字母
     * @param psw 新密码
     * @param pswstrategObject 密码策略
     * @return true:校验通过;false:校验失败
     */
    private static boolean checkPswContainLetter(String psw, DynamicObject pswstrategObject, List<String> tipFieldList) {
        boolean flag = true;
        boolean fisletter = pswstrategObject.getBoolean("isletter");
        if (fisletter) {
            boolean hasCaseLetter = pswstrategObject.getBoolean("hascaseletter");
            if (hasCaseLetter) {
                // With case required, the password needs at least one lower-case and one
                // upper-case ASCII letter: "abc" fails, "aBc" passes.
                if (!(regexMatch(lowerPattern, psw)&&regexMatch(upperPattern, psw))) {
                    flag = false;
                }
                tipFieldList.add(ResManager.loadKDString("大小写字母", "PswStrategyCommonUtil_4", BOS_SVC_COMMON));
            } else {
                // Without the case rule, any single ASCII letter of either case is enough.
                if (!regexMatch(allLetterPattern, psw)) {
                    flag = false;
                }
                tipFieldList.add(ResManager.loadKDString("字母", "PswStrategyCommonUtil_5", BOS_SVC_COMMON));
            }
        }
        return flag;
    }


    /**
     * 检查密码是否包含特殊字符
     * @param psw 新密码
     * @param pswstrategObject 密码策略
     * @return true:校验通过;false:校验失败
     */
    private static boolean checkPswContainSpecialChar(String psw, DynamicObject pswstrategObject, List<String> tipFieldList) {
        boolean flag = true;
        boolean fisspecial = pswstrategObject.getBoolean("isspecial");
        if (fisspecial) {
            if (!regexMatch(specialCharPattern, psw)) {
                flag = false;
            }
            tipFieldList.add(ResManager.loadKDString("特殊字符", "PswStrategyCommonUtil_6", BOS_SVC_COMMON));
        }
        return flag;
    }


    /**
     * 检查新密码是否与前N次密码重复
     * @param psw 新密码
     * @param pswstrategObject 密码策略
     * @param user 用户
     * @return 密码重复次数校验msg
     */
    private static String checkPswRepeatTimes(String psw, DynamicObject pswstrategObject, DynamicObject user) {
        String msg = null;
        int frepeattimes = pswstrategObject.getInt("repeattimes");
        // A repeat count of zero or less turns the history check off.
        if (frepeattimes <= 0) {
            return msg;
        }
        Object pswhisObj = user.get("pswhisstr");
        if (pswhisObj == null) {
            return msg;
        }
        // The history is a comma-separated list whose last entry is taken as the most recent, so
        // the loop walks it backwards.
        String[] pswHisStrs = pswhisObj.toString().split(",");
        for (int i = 0; i < frepeattimes; i++) {
            int currPswIndex = pswHisStrs.length - 1 - i;
            // When the history is shorter than the count, the index stays at the oldest entry. For
            // example, two entries and a count of 4 check indices 1, 0, 0, 0.
            if (currPswIndex < 0) {
                currPswIndex = 0;
            }
            String userId = user.getString("id");
            // Each history entry is checked with a salted comparison, using a salt derived from
            // the user's id.
            boolean checkPasswordWithSalt = PasswordEncryptUtil.checkPasswordWithSalt(
                    PasswordUtil.getCorrectUserIDSalt(userId), psw, pswHisStrs[currPswIndex]);
            if (checkPasswordWithSalt) {
                // The message reports the configured count, not the position that matched.
                msg = String.format(ResManager.loadKDString("新密码不能与前%1$s次旧密码一致", "PswStrategyCommonUtil_7", BOS_SVC_COMMON), String.valueOf(frepeattimes));
                break;
            }
        }
        return msg;
    }


    /**
     * 检查新密码是否是弱口令
     * @param psw 新密码
     * @param pswstrategObject 密码策略
     * @return 弱口令校验msg
     */
    private static String checkWeakPsw(String psw, DynamicObject pswstrategObject) {
        String msg = null;
        boolean fweakpsw = pswstrategObject.getBoolean("weakpsw");
        if (fweakpsw) {
            // The weak-password table is queried by exact equality on the new password text.
            QFilter filter = new QFilter("psw", "=", psw);
            if (QueryServiceHelper.exists("perm_weakpsw", new QFilter[]{filter})) {
                msg = ResManager.loadKDString("不能是弱口令", "PswStrategyCommonUtil_8", BOS_SVC_COMMON);
            }
        }
        return msg;
    }


    /**
     * 获取用户密码策略
     * @param user 用户的动态实体
     * @return 密码策略动态实体(用户不存在时返回null)
     */
    private static DynamicObject getPswStrategyDynamicObject(DynamicObject user) {
        // A missing user returns null, which the caller treats as having no strategy.
        if (Objects.isNull(user)) {
            return null;
        }
        long pswstrategyId = 0L;
        DynamicObject pswstrategy = user.getDynamicObject("pswstrategy");
        if (pswstrategy == null) {
            // A user with no strategy reference throws, and the caller returns this text as the
            // failure message.
            ErrorCode errorCode = new ErrorCode("", ResManager.loadKDString("保存失败，用户未设置密码策略，请返回上一步设置密码策略后再操作。",
                    "PswStrategyCommonUtil_9", BOS_SVC_COMMON));
            throw new KDException(errorCode);
        }
        String pswstrategyIdStr = pswstrategy.getString("id");
        // A non-numeric id leaves pswstrategyId at 0, so the query filters on id 0.
        if (StringUtils.isNumeric(pswstrategyIdStr)) {
            pswstrategyId = Long.parseLong(pswstrategyIdStr);
        }
        // Only these fields are loaded from the cached strategy; the check methods read them by
        // these names.
        String selectFields = "minlength,isletter,isnumber,isspecial,repeattimes,hascaseletter,weakpsw,logincheckstgy";
        QFilter pswstrategyIdFilter = new QFilter("id", "=", pswstrategyId);
        QFilter[] filters = {pswstrategyIdFilter};
        return BusinessDataServiceHelper.loadSingleFromCache("perm_pswstrategy", selectFields, filters);
    }

    private static Boolean regexMatch(Pattern pattern, String matcherStr) {
        Matcher m = pattern.matcher(matcherStr);
        // find succeeds on the first match anywhere in the string; the whole string does not have
        // to match.
        return m.find();
    }


}
