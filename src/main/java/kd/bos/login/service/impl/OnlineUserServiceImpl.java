/*
 * Publishes online-user login and logout events as JSON to the "svc_onlineuser_queue" queue under
 * "bos". For a login, saveSessionHistory reads the session's attributes through SessionDAO and
 * copies them into an MqSessionInfo inside a SessionHistoryDTO keyed by the encoded session id. A
 * logout sends only the encoded id and the flags. login and logout set the flags, and sendMsg then
 * stamps the matching time and publishes. Publish errors are only logged, so login and logout
 * return true once sendMsg returns.
 */
package kd.bos.login.service.impl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.encrypt.Encrypters;
import kd.bos.login.service.OnlineUserService;
import kd.bos.login.service.dto.MqSessionInfo;
import kd.bos.login.service.dto.SessionHistoryDTO;
import kd.bos.login.utils.DateUtils;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.session.SessionDAO;
import kd.bos.session.SessionDAOFactory;
import kd.bos.util.JSONUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在线用户统计实现类
 */
public class OnlineUserServiceImpl implements OnlineUserService {

    private static final Logger LOGGER = LoggerFactory.getLogger(OnlineUserServiceImpl.class);

    /**
     * 保存用户信息
     *
     * @param sId
     * @return
     */

    public static SessionHistoryDTO saveSessionHistory(String sId, int timeOut) {
        // The DTO is built outside the try, so a non-null result comes back even when the
        // attribute lookup or date parsing fails; in that case it carries only the encoded session
        // id and no session info.
        SessionHistoryDTO historyDTO = new SessionHistoryDTO();
        //sessionid加密
        String encode = Encrypters.encode(sId);
        historyDTO.setSessionId(encode);

        try {
            SessionDAO sessionDAO = SessionDAOFactory.getSessionDAO(sId);
            Map<String, String> dynamicObject = sessionDAO.getAttributesAsMap(new String[]{"modifierId", "language",
                    "userId", "userName", "userOpenId", "orgId", "userType", "loginTime", "yzjAppId", "yzjAppTicket",
                    "loginIP", "accountId", "uid", "accCompanyId", "kdCsrfToken", "api3rdAppId", "api3rdAppNum",
                    "bizPartnerId", "loginOrg", "client"});

            MqSessionInfo sessionInfo = new MqSessionInfo();
            Date date = new Date();
            // The formatter is local to the call because SimpleDateFormat is not thread-safe and
            // this static method can run concurrently.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // loginTime must match "yyyy-MM-dd HH:mm:ss"; a missing or differently formatted value
            // throws here, skipping every setter below, so no session info is attached.
            Date loginTime = dateFormat.parse(dynamicObject.get("loginTime"));
            // Expiry is measured from the session's recorded login time, not from the current
            // time.
            Date expDate = DateUtils.plusSecondsWithDate(loginTime, timeOut);
            sessionInfo.setLanguage(dynamicObject.get("language"));
            sessionInfo.setCreateTime(date);
            sessionInfo.setModifyTime(date);
            sessionInfo.setModifierId(dynamicObject.get("modifierId"));
            sessionInfo.setUserid(dynamicObject.get("userId"));
            sessionInfo.setUsername(dynamicObject.get("userName"));
            sessionInfo.setUserOpenid(dynamicObject.get("userOpenId"));
            sessionInfo.setUserType(dynamicObject.get("userType"));
            sessionInfo.setOrgId(dynamicObject.get("orgId"));
            sessionInfo.setLoginTime(loginTime);
            sessionInfo.setYzjAppId(dynamicObject.get("yzjAppId"));
            sessionInfo.setLoginIp(dynamicObject.get("loginIP"));
            sessionInfo.setYzjAppTicket(dynamicObject.get("yzjAppTicket"));
            sessionInfo.setLoginOrg(dynamicObject.get("loginOrg"));
            sessionInfo.setClient(dynamicObject.get("client"));
            sessionInfo.setAccCompanyId(dynamicObject.get("accCompanyId"));
            sessionInfo.setKdcsrfToken(dynamicObject.get("kdCsrfToken"));
            sessionInfo.setApi3rdAppId(dynamicObject.get("api3rdAppId"));
            sessionInfo.setApi3rdAppNum(dynamicObject.get("api3rdAppNum"));
            sessionInfo.setBizPartnerId(dynamicObject.get("bizPartnerId"));
            sessionInfo.setExpiredTime(expDate);
            sessionInfo.setSessionId(encode);
            // A day key from getTime: today's digits in yyyyMMdd order, stored as a long.
            sessionInfo.setDatetime(getTime());
            historyDTO.setSessionInfo(sessionInfo);

        } catch (Exception e) {
            // Only the message is logged, and the partly filled DTO is still returned and
            // published by login.
            LOGGER.error(e.getMessage());
        }
        return historyDTO;
    }


    /**
     * 用户登入
     *
     * @param sessionId
     * @param _type     登入类型WEB/MOBILE
     * @return
     */
    @Override
    public boolean login(String sessionId, String _type, int timeOut) {

        // 保存用户登入信息
        SessionHistoryDTO history = saveSessionHistory(sessionId, timeOut);
        // 用户登入类型
        history.setType(_type);
        // The flags must be set before sendMsg, which uses them to decide whether to stamp a login
        // time or a logout time.
        history.setLogin(true);
        history.setLogout(false);
        //发送mq消息
        sendMsg(history);
        return true;
    }

    /**
     * 用户退出
     *
     * @param sessionId
     * @return
     */
    @Override
    public boolean logout(String sessionId) {
        // Logout reads no session attributes, so its message has only the encoded id, the two
        // flags and the logout time. The id is encoded with the same Encrypters.encode call that
        // login uses.
        SessionHistoryDTO history = new SessionHistoryDTO();
        //sessionid加密
        history.setSessionId(Encrypters.encode(sessionId));
        history.setLogout(true);
        history.setLogin(false);
        //发送mq消息
        sendMsg(history);
        return true;
    }


    /**
     * Builds the current local date as a number, e.g. year, month and day digits concatenated into
     * one long.
     */
    private static Long getTime() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return Long.valueOf(format.format(date));

    }

    /**
     * A new publisher is created for each message and closed in finally even when publishing
     * fails. Creation is outside the try, so a failure there propagates to the caller.
     */
    public static void sendMsg(SessionHistoryDTO history) {
        MessagePublisher messagePublisher = MQFactory.get().createSimplePublisher("bos", "svc_onlineuser_queue");
        try {
            // The login flag wins when both flags are set. With neither set, no timestamp is added
            // but the DTO is still published. Timestamps are taken at send time.
            if (history.isLogin()) {
                history.setLoginTime(new Date());
                history.setLogin(true);
            } else if (history.isLogout()) {
                history.setLogoutTime(new Date());
                history.setLogout(true);
            }
            messagePublisher.publish(JSONUtils.toString(history));
        } catch (Exception e) {
            LOGGER.error("online_mq_error===================>" + e.getMessage());
        } finally {
            messagePublisher.close();
        }
    }
}
