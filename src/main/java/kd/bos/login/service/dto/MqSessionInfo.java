/*
 * Holds the attributes of one user session as a mutable bean; its own doc says it is used to
 * exchange data with a message queue. It implements Serializable, and every field is a String,
 * Date or Long, each of which is serializable, so whole instances can go through Java object
 * streams. Setters store values with no checks or defaults, so any field may be null until set.
 * toString prints every field in declaration order.
 */
package kd.bos.login.service.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * session 交互实体，主要用于和消息队列交互
 */
public class MqSessionInfo implements Serializable {
    /**
     * 语言
     */
    private String language;
    /**
     * Date fields hold the caller's own object: getters hand back that same object, so changing it
     * from outside changes this instance too.
     */
    private Date createTime;
    private Date modifyTime;
    private String modifierId;
    /**
     * 用户id
     */
    private String userid;
    /**
     * 用户名
     */
    private String username;
    /**
     * String fields are kept as given; nothing here checks format, length or blanks.
     */
    private String userOpenid;
    private String userType;
    private String orgId;
    /**
     * Time values come in two forms: Date here and in expiredTime, and a boxed Long in datetime.
     */
    private Date loginTime;
    private String yzjAppId;
    private String loginIp;
    private String yzjAppTicket;
    private String loginOrg;
    /**
     * 客户端
     */
    private String client;
    /**
     * 组织（公司）id
     */
    private String accCompanyId;
    /**
     * kdcsrf token
     */
    private String kdcsrfToken;
    private String api3rdAppId;
    private String api3rdAppNum;
    private String bizPartnerId;
    /**
     * 过期时间
     */
    private Date expiredTime;
    /**
     * Stored next to userid with nothing here linking the two, so they match only if the producer
     * set them together.
     */
    private String sessionId;
    /**
     * 时间戳
     */
    private Long datetime;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifierId() {
        return modifierId;
    }

    public void setModifierId(String modifierId) {
        this.modifierId = modifierId;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Takes the id as a String with no conversion or trimming.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserOpenid() {
        return userOpenid;
    }

    public void setUserOpenid(String userOpenid) {
        this.userOpenid = userOpenid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    /**
     * Keeps the Date reference passed in rather than a copy.
     */
    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public String getYzjAppId() {
        return yzjAppId;
    }

    public void setYzjAppId(String yzjAppId) {
        this.yzjAppId = yzjAppId;
    }

    public String getLoginIp() {
        return loginIp;
    }

    public void setLoginIp(String loginIp) {
        this.loginIp = loginIp;
    }

    public String getYzjAppTicket() {
        return yzjAppTicket;
    }

    public void setYzjAppTicket(String yzjAppTicket) {
        this.yzjAppTicket = yzjAppTicket;
    }

    public String getLoginOrg() {
        return loginOrg;
    }

    public void setLoginOrg(String loginOrg) {
        this.loginOrg = loginOrg;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getAccCompanyId() {
        return accCompanyId;
    }

    public void setAccCompanyId(String accCompanyId) {
        this.accCompanyId = accCompanyId;
    }

    public String getKdcsrfToken() {
        return kdcsrfToken;
    }

    /**
     * The token is stored and later returned exactly as given.
     */
    public void setKdcsrfToken(String kdcsrfToken) {
        this.kdcsrfToken = kdcsrfToken;
    }

    public String getApi3rdAppId() {
        return api3rdAppId;
    }

    public void setApi3rdAppId(String api3rdAppId) {
        this.api3rdAppId = api3rdAppId;
    }

    public String getApi3rdAppNum() {
        return api3rdAppNum;
    }

    public void setApi3rdAppNum(String api3rdAppNum) {
        this.api3rdAppNum = api3rdAppNum;
    }

    public String getBizPartnerId() {
        return bizPartnerId;
    }

    public void setBizPartnerId(String bizPartnerId) {
        this.bizPartnerId = bizPartnerId;
    }

    public Date getExpiredTime() {
        return expiredTime;
    }

    /**
     * Keeps the reference as given; nothing here compares it with loginTime or createTime.
     */
    public void setExpiredTime(Date expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns a boxed Long that is null until set; unboxing it into a long before then throws
     * NullPointerException.
     */
    public Long getDatetime() {
        return datetime;
    }

    /**
     * Accepts null, which clears the value.
     */
    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }

    @Override
    public String toString() {
        // Output starts with "MqSessionInfo{" and lists fields like language='zh_CN',
        // createTime=…; a null String field prints as 'null' in quotes and a null Date or Long as
        // a bare null.
        final StringBuilder sb = new StringBuilder("MqSessionInfo{");
        sb.append("language='").append(language).append('\'');
        sb.append(", createTime=").append(createTime);
        sb.append(", modifyTime=").append(modifyTime);
        sb.append(", modifierId='").append(modifierId).append('\'');
        sb.append(", userid='").append(userid).append('\'');
        sb.append(", username='").append(username).append('\'');
        sb.append(", userOpenid='").append(userOpenid).append('\'');
        sb.append(", userType='").append(userType).append('\'');
        sb.append(", orgId='").append(orgId).append('\'');
        // loginTime is wrapped in quotes, unlike createTime, modifyTime and expiredTime.
        sb.append(", loginTime='").append(loginTime).append('\'');
        sb.append(", yzjAppId='").append(yzjAppId).append('\'');
        sb.append(", loginIp='").append(loginIp).append('\'');
        sb.append(", yzjAppTicket='").append(yzjAppTicket).append('\'');
        sb.append(", loginOrg='").append(loginOrg).append('\'');
        sb.append(", client='").append(client).append('\'');
        sb.append(", accCompanyId='").append(accCompanyId).append('\'');
        // Token and ticket values appear in full in the returned text.
        sb.append(", kdcsrfToken='").append(kdcsrfToken).append('\'');
        sb.append(", api3rdAppId='").append(api3rdAppId).append('\'');
        sb.append(", api3rdAppNum='").append(api3rdAppNum).append('\'');
        sb.append(", bizPartnerId='").append(bizPartnerId).append('\'');
        sb.append(", expiredTime=").append(expiredTime);
        sb.append(", sessionId='").append(sessionId).append('\'');
        // Prints the number or null, with no formatting.
        sb.append(", datetime=").append(datetime);
        sb.append('}');
        return sb.toString();
    }
}
