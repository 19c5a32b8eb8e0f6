package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in implementation of the platform's permission service over host-saved records:
 * "perm_usergrant" (user, entity, permitem, app: blank app = every app) grants a permission item,
 * no grant means refused; "perm_datarule" (user, entity, property, op, value) limits the records
 * of an entity a user may see to those matching QFilter(property, op, value) (several rules: or).
 * checkOperationRule is called by name through DispatchServiceHelper.
 */
public class PermissionServiceStub implements PermissionService {

    @Override
    public boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        for (DynamicObject grant : userRows("perm_usergrant", "user,entity,permitem,app", userId)) {
            String app = str(grant, "app");
            if (str(grant, "entity").equalsIgnoreCase(String.valueOf(entityNum))
                    && str(grant, "permitem").equals(permItemId)
                    && (app.isEmpty() || appId == null || appId.isEmpty() || app.equals(appId))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public QFilter getDataRule(long userId, String appId, String entityNumber, Object arg3) {
        QFilter rule = null;
        for (DynamicObject row : userRows("perm_datarule", "user,entity,property,op,value", userId)) {
            if (str(row, "entity").equalsIgnoreCase(String.valueOf(entityNumber))) {
                QFilter filter = new QFilter(str(row, "property"), str(row, "op"), row.get("value"));
                rule = rule == null ? filter : rule.or(filter);
            }
        }
        return rule;
    }

    /** Per pk: whether the user's data rules on the entity let it through (no rule: every pk passes). */
    public Map<Object, Boolean> checkOperationRule(long userId, String entityNum, String opKey, List<Object> pkIds,
            StringBuilder message) {
        QFilter rule = getDataRule(userId, null, entityNum, null);
        Set<String> passed = new HashSet<>();
        if (rule != null) {
            for (DynamicObject row : BusinessDataServiceHelper.load(entityNum, "id", new QFilter[] { rule })) {
                passed.add(String.valueOf(row.getPkValue()));
            }
        }
        Map<Object, Boolean> result = new HashMap<>();
        for (Object pk : pkIds) {
            result.put(pk, rule == null || passed.contains(String.valueOf(pk)));
        }
        return result;
    }

    /** The records of an entity whose "user" field is the given user id. */
    private static List<DynamicObject> userRows(String entity, String fields, long userId) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, fields, new QFilter[0])) {
            if (String.valueOf(userId).equals(str(row, "user"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** A field's value as a string ("" when it is not set). */
    private static String str(DynamicObject row, String field) {
        Object value = row.get(field);
        return value == null ? "" : String.valueOf(value);
    }
}
