package kd.bos.data;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform's BusinessDataWriter: deletes the matching records from the in-memory data store. */
public class BusinessDataWriter {

    public static void delete(String entityName, QFilter[] filters) {
        DataStore.delete(entityName, filters);
    }
}
