/*
 * Serializable tenant, account and user ids of a session. SessionComUtil.getCacheKey joins them as
 * tenant_account_user to address that user's session list.
 */
package kd.bos.login.service.dto;

import java.io.Serializable;

/**
 * 会话用户信息：租户、账套、用户
 */
public class SessionUserInfo implements Serializable {

    /**
     * All three start null, and a missing one appears as the text "null" in that cache key.
     */
    private String tenantId;
    private String accountId;
    private String userId;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
