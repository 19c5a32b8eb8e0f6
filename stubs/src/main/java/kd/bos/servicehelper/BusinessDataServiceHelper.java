package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's BusinessDataServiceHelper: new records and loads from the in-memory
 * data store (copies marked as from the database). The data store has no separate cache, so the
 * "FromCache" loads read it directly. A load with selectProperties gives the records with their id
 * and those properties only.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName), null);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return DataStore.load(entityName, pk);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> records = DataStore.load(entityName, filters);
        return records.isEmpty() ? null : DataStore.select(records.get(0), selectProperties);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    /** The records of the type with these ids (missing ones left out). */
    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        List<DynamicObject> records = new ArrayList<>();
        for (Object pk : pkArray) {
            DynamicObject record = DataStore.load(type.getName(), pk);
            if (record != null) {
                records.add(record);
            }
        }
        return records.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.load(entityName, filters).stream().map(record -> DataStore.select(record, selectProperties))
                .toArray(DynamicObject[]::new);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        for (DynamicObject record : DataStore.load(entityName, filters)) {
            records.put(record.getPkValue(), record);
        }
        return records;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> records = loadFromCache(entityName, filters);
        records.replaceAll((pk, record) -> DataStore.select(record, selectProperties));
        return records;
    }
}
