package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in implementation of the platform's metadata service over host-saved records: an entity's
 * permission items are the "bos_entity_permitem" records (entity, permitem); its operations the
 * "bos_entity_operation" records (entity, key, type), each returned as JSON {"key":..,"type":..};
 * loadFormConfig (called by name) is the JSON of FormMetadataCache.getFormConfig(formId), null
 * when there is none.
 */
public class MetadataServiceStub implements MetadataService {

    @Override
    public Set<String> loadPermissionItems(String entityNum) {
        Set<String> items = new HashSet<>();
        for (DynamicObject row : rows("bos_entity_permitem", "entity,permitem", entityNum)) {
            items.add(row.getString("permitem"));
        }
        return items;
    }

    @Override
    public List<String> loadEntityAllOperationMeta(String entityNumber) {
        List<String> ops = new ArrayList<>();
        for (DynamicObject row : rows("bos_entity_operation", "entity,key,type", entityNumber)) {
            Map<String, Object> op = new LinkedHashMap<>();
            op.put("key", row.getString("key"));
            op.put("type", row.getString("type"));
            ops.add(SerializationUtils.toJsonString(op));
        }
        return ops;
    }

    public String loadFormConfig(String formId) {
        try {
            return SerializationUtils.toJsonString(FormMetadataCache.getFormConfig(formId));
        } catch (Exception e) {
            return null;
        }
    }

    private static List<DynamicObject> rows(String entity, String fields, String entityNum) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, fields, new QFilter[0])) {
            if (String.valueOf(row.get("entity")).equalsIgnoreCase(entityNum)) {
                rows.add(row);
            }
        }
        return rows;
    }
}
