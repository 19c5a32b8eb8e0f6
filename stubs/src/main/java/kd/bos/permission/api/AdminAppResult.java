package kd.bos.permission.api;

import java.util.Set;

/** Stand-in for the platform's kd.bos.permission.api.AdminAppResult: the apps a user administers, if a range applies. */
public class AdminAppResult {

    private final boolean needAdminAppRange;
    private final Set<String> appIds;

    // host setup: built by PermissionServiceHelper.getAdminApps
    public AdminAppResult(boolean needAdminAppRange, Set<String> appIds) {
        this.needAdminAppRange = needAdminAppRange;
        this.appIds = appIds;
    }

    public boolean needAdminAppRange() {
        return needAdminAppRange;
    }

    public Set<String> getAppIds() {
        return appIds;
    }
}
