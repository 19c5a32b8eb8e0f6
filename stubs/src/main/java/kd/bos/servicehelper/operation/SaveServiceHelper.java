package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform's SaveServiceHelper: stores copies of the records in the in-memory
 * data store, giving records and entry rows without an id a new long id; returns the ids.
 */
public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        return DataStore.save(dataEntities);
    }
}
