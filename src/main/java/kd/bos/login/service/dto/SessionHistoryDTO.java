/*
 * Serializable record of one login or logout of an online user, meant to be sent as JSON. It
 * carries the encrypted session id, the client type, the event flags with their times, and the
 * session details. Accessors only.
 */
package kd.bos.login.service.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 在线用户登入/登出记录，转成 JSON 发送到消息队列
 */
public class SessionHistoryDTO implements Serializable {

    /**
     * 加密后的 sessionId
     */
    private String sessionId;
    /**
     * 登入类型 WEB/MOBILE
     */
    private String type;
    /**
     * Login and logout are separate flags, and nothing here prevents both or neither from being
     * set.
     */
    private boolean login;
    private boolean logout;
    /**
     * Each time belongs with its flag and stays null until set.
     */
    private Date loginTime;
    private Date logoutTime;
    private MqSessionInfo sessionInfo;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public Date getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(Date logoutTime) {
        this.logoutTime = logoutTime;
    }

    public MqSessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(MqSessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }
}
