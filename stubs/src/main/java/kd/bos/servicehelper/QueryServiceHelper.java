package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's QueryServiceHelper: queries on the in-memory data store. A query row
 * holds the selected fields under the names as written ("a.b" read through reference or entry;
 * a reference field gives its id).
 */
public class QueryServiceHelper {

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.load(entityName, filters).isEmpty();
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        EntityType rowType = new EntityType(entityName);
        for (DynamicObject record : DataStore.load(entityName, filters)) {
            DynamicObject row = new DynamicObject(rowType, null);
            for (String field : selectFields.split(",")) {
                if (!field.isBlank()) {
                    row.set(field.trim(), DataStore.values(record, field.trim()).get(0));
                }
            }
            rows.add(row);
        }
        return rows;
    }
}
