/*
 * Per-user permission-item checks and data-rule filters.
 */
package kd.bos.permission.api;

import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's kd.bos.permission.api.PermissionService (implementation: PermissionServiceStub). */
public interface PermissionService {

    boolean checkPermission(long userId, String appId, String entityNum, String permItemId);

    QFilter getDataRule(long userId, String appId, String entityNumber, Object arg3);
}
