package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's DeleteServiceHelper: deletes records from the in-memory data store. */
public class DeleteServiceHelper {

    public static void delete(MainEntityType entityType, Object[] pks) {
        DataStore.delete(entityType.getName(), pks);
    }

    public static void delete(String entityName, QFilter[] filters) {
        DataStore.delete(entityName, filters);
    }
}
