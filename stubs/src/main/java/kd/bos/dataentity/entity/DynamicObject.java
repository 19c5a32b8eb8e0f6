package kd.bos.dataentity.entity;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the platform's DynamicObject: a record of an entity type, property values by name
 * (case-insensitive). A reference property (declared in entity-schema.properties) holds the id of
 * the referenced record: get/getDynamicObject load that record from the data store and
 * "&lt;name&gt;_id" reads the id. An entry property holds a DynamicObjectCollection of rows.
 */
public class DynamicObject {

    final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final DataEntityState state = new DataEntityState();
    private final DynamicObjectType type;

    /** A new record of the type; a non-null pk is set as its "id". */
    public DynamicObject(DynamicObjectType type, Object pk) {
        this.type = type;
        if (pk != null) {
            set("id", pk);
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String propertyName) {
        String refEntity = refEntity(propertyName);
        if (refEntity != null) {
            Object id = values.get(propertyName);
            return DataStore.isEmptyPk(id) ? null : DataStore.load(refEntity, id);
        }
        if (propertyName.toLowerCase().endsWith("_id")) {
            String reference = propertyName.substring(0, propertyName.length() - 3);
            if (refEntity(reference) != null) {
                return values.get(reference);
            }
        }
        return values.get(propertyName);
    }

    /** Sets a value; on a reference property the value is the referenced id (or record). */
    public void set(String propertyName, Object value) {
        if (value instanceof DynamicObject && refEntity(propertyName) != null) {
            value = ((DynamicObject) value).getPkValue();
        }
        values.put(propertyName, value);
        if (type != null) {
            type.getProperties().putIfAbsent(propertyName, () -> propertyName);
        }
    }

    public String getString(String propertyName) {
        Object value = get(propertyName);
        return value == null ? null : value.toString();
    }

    public int getInt(String propertyName) {
        Object value = get(propertyName);
        return value instanceof Number ? ((Number) value).intValue()
                : value == null || value.toString().isBlank() ? 0 : Integer.parseInt(value.toString().trim());
    }

    public long getLong(String propertyName) {
        Object value = get(propertyName);
        return value instanceof Number ? ((Number) value).longValue()
                : value == null || value.toString().isBlank() ? 0L : Long.parseLong(value.toString().trim());
    }

    public boolean getBoolean(String propertyName) {
        return DataStore.toBoolean(get(propertyName));
    }

    public DynamicObject getDynamicObject(String propertyName) {
        Object value = get(propertyName);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    /** The rows of an entry property, made empty on first read. */
    public DynamicObjectCollection getDynamicObjectCollection(String propertyName) {
        Object value = values.get(propertyName);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        set(propertyName, rows);
        if (type instanceof MainEntityType) {
            ((MainEntityType) type).getAllEntities().computeIfAbsent(propertyName, EntityType::new);
        }
        return rows;
    }

    /** A multi-language value; a plain text is returned as the current language's value. */
    public ILocaleString getLocaleString(String propertyName) {
        Object value = get(propertyName);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        LocaleString text = new LocaleString();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((lang, item) -> text.setItem(String.valueOf(lang), item == null ? null : item.toString()));
        } else {
            text.setItem(LocaleString.currentLang(), value.toString());
        }
        return text;
    }

    private String refEntity(String propertyName) {
        return type == null ? null : DataStore.refEntity(type.getName(), propertyName);
    }
}
