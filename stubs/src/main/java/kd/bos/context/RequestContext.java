package kd.bos.context;

import kd.bos.lang.Lang;

/**
 * Stand-in for the platform's kd.bos.context.RequestContext: who and where the current request
 * runs for, bound to the thread. The host sets it up with the setters and set(...).
 */
public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private String tenantId;
    private String accountId;
    private String userId;
    private String userName;
    private Lang lang = Lang.defaultLang();
    private String client;
    private String globalSessionId;
    private String clientFullContextPath;
    private String tenantCode;

    /** The context bound to this thread, or null. */
    public static RequestContext get() {
        return CURRENT.get();
    }

    /** The context bound to this thread, binding a new empty one when there is none. */
    public static RequestContext getOrCreate() {
        RequestContext rc = CURRENT.get();
        if (rc == null) {
            rc = new RequestContext();
            CURRENT.set(rc);
        }
        return rc;
    }

    // host setup: binds a context to this thread (null unbinds)
    public static void set(RequestContext rc) {
        if (rc == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(rc);
        }
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserId() {
        return userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public Lang getLang() {
        return lang;
    }

    public String getClient() {
        return client;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    // host setup
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    // host setup
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    // host setup
    public void setUserId(String userId) {
        this.userId = userId;
    }

    // host setup
    public void setUserName(String userName) {
        this.userName = userName;
    }

    // host setup
    public void setLang(Lang lang) {
        this.lang = lang;
    }

    // host setup
    public void setClient(String client) {
        this.client = client;
    }

    // host setup
    public void setGlobalSessionId(String globalSessionId) {
        this.globalSessionId = globalSessionId;
    }

    // host setup
    public void setClientFullContextPath(String clientFullContextPath) {
        this.clientFullContextPath = clientFullContextPath;
    }

    // host setup
    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }
}
