package kd.bos.servicehelper.permission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.AdminAppResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the platform's kd.bos.servicehelper.permission.PermissionServiceHelper: grant checks
 * through the registered PermissionService; permission-item names from host-saved "perm_permitem"
 * records (number, name); a user's admin app range from host-saved "perm_adminapp" records (user,
 * app): any record puts the user in a range made of the non-blank apps.
 */
public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String formId, String permItemId) {
        PermissionService service = (PermissionService) ServiceFactory.getService(PermissionService.class);
        return service.checkPermission(userId, appId, formId, permItemId);
    }

    public static Map<String, Boolean> checkMultiPermItemInfos(long userId, String entityNum, Set<String> permItemIds) {
        Map<String, Boolean> result = new HashMap<>();
        for (String permItemId : permItemIds) {
            result.put(permItemId, checkPermission(userId, null, entityNum, permItemId));
        }
        return result;
    }

    public static String getPermItemNameById(String permItemId) {
        for (DynamicObject item : QueryServiceHelper.query("perm_permitem", "id,name", new QFilter[0])) {
            if (String.valueOf(item.get("id")).equals(permItemId)) {
                return item.getString("name");
            }
        }
        return null;
    }

    public static AdminAppResult getAdminApps(long userId) {
        boolean inRange = false;
        Set<String> appIds = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("perm_adminapp", "user,app", new QFilter[0])) {
            if (String.valueOf(userId).equals(String.valueOf(row.get("user")))) {
                inRange = true;
                Object app = row.get("app");
                if (app != null && !app.toString().isEmpty()) {
                    appIds.add(app.toString());
                }
            }
        }
        return new AdminAppResult(inRange, appIds);
    }
}
