/*
 * Fetches the data-rule query filter for one user, app and entity from the permission service,
 * passing null as the last argument.
 */
package kd.bos.svc.util.permission.datarule;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;

public class DataRulePermissionUtil {
	
    public static QFilter getDataRule(long userId, String appId, String entityNumber) {
        PermissionService service = ServiceFactory.getService(PermissionService.class);
        return service.getDataRule(userId, appId, entityNumber, null);
    }

}
