package kd.bos.dataentity.entity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * Host stand-in of the platform's data store (no platform type of this name): the one in-memory
 * store behind the ORM stand-ins (records per entity number, keyed by their "id"; numbers and
 * digit strings are the same key) and the entity schema read from every entity-schema.properties
 * on the class path. Records go in and out as copies. Records of the entity-metadata entity
 * bos_objecttype are made from EntityMetadataCache on first need (id = number = entity number).
 */
public final class DataStore {

    private static final String OBJECT_TYPE = "bos_objecttype";
    /** entity number -> (property or @fact -> value), all names lower case. */
    private static final Map<String, Map<String, String>> SCHEMA = readSchema();
    private static final Map<String, Map<String, DynamicObject>> TABLES = new HashMap<>();

    private DataStore() {
    }

    /** The schema lines of an entity: property (or "@appid", "@name", "@billno") -> value. */
    public static Map<String, String> schemaOf(String entity) {
        return SCHEMA.getOrDefault(entity.toLowerCase(), Collections.emptyMap());
    }

    /** The entity a reference property points to, or null when it is no reference. */
    static String refEntity(String entity, String property) {
        String kind = entity == null ? null : schemaOf(entity).get(property.toLowerCase());
        return kind != null && kind.startsWith("ref:") ? kind.substring(4).trim() : null;
    }

    public static synchronized DynamicObject load(String entity, Object pk) {
        DynamicObject record = table(entity).get(String.valueOf(pk));
        if (record == null && OBJECT_TYPE.equalsIgnoreCase(entity) && !isEmptyPk(pk)) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(pk.toString());
            record = new DynamicObject(EntityMetadataCache.getDataEntityType(OBJECT_TYPE), type.getName());
            record.set("number", type.getName());
            record.set("name", type.getDisplayName());
            save(new DynamicObject[]{record});
        }
        return record == null ? null : copy(record);
    }

    /** Copies of the records that match every filter (null filters are skipped). */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : new ArrayList<>(table(entity).values())) {
            if (matches(record, filters)) {
                result.add(copy(record));
            }
        }
        return result;
    }

    /** Gives records (and entry rows) without an id a new long id, stores copies, returns the ids. */
    public static synchronized Object[] save(DynamicObject[] records) {
        Object[] pks = new Object[records.length];
        for (int i = 0; i < records.length; i++) {
            DynamicObject record = records[i];
            assignIds(record);
            table(record.getDataEntityType().getName()).put(String.valueOf(record.getPkValue()), copy(record));
            pks[i] = record.getPkValue();
        }
        return pks;
    }

    public static synchronized void delete(String entity, Object[] pks) {
        for (Object pk : pks) {
            table(entity).remove(String.valueOf(pk));
        }
    }

    public static synchronized void delete(String entity, QFilter[] filters) {
        table(entity).values().removeIf(record -> matches(record, filters));
    }

    /**
     * The values a property path has on a record: "a.b" goes through the reference or the entry
     * rows of a; a reference property gives the referenced id. One null value when there is none.
     */
    public static List<Object> values(DynamicObject record, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        boolean reference = refEntity(record.getDataEntityType() == null ? null : record.getDataEntityType().getName(), head) != null;
        if (dot < 0) {
            return Collections.singletonList(record.get(reference ? head + "_id" : head));
        }
        Object value = record.get(head);
        List<Object> result = new ArrayList<>();
        if (value instanceof DynamicObject) {
            result.addAll(values((DynamicObject) value, path.substring(dot + 1)));
        } else if (value instanceof Collection) {
            for (Object row : (Collection<?>) value) {
                result.addAll(values((DynamicObject) row, path.substring(dot + 1)));
            }
        }
        return result.isEmpty() ? Collections.singletonList(null) : result;
    }

    /** The record with only its id and the comma-separated selected properties. */
    public static DynamicObject select(DynamicObject record, String selectProperties) {
        DynamicObject selected = copy(record);
        selected.values.keySet().removeIf(name -> !"id".equalsIgnoreCase(name)
                && Arrays.stream(selectProperties.split(",")).noneMatch(p -> p.trim().equalsIgnoreCase(name)));
        return selected;
    }

    static boolean isEmptyPk(Object pk) {
        return pk == null || pk.toString().isBlank() || "0".equals(pk.toString());
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString().trim()) || "1".equals(value.toString().trim()));
    }

    private static boolean matches(DynamicObject record, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Map<String, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity.toLowerCase(), e -> new LinkedHashMap<>());
    }

    private static void assignIds(DynamicObject record) {
        if (isEmptyPk(record.getPkValue())) {
            record.set("id", ID.genLongId());
        }
        record.state.setFromDatabase(true);
        for (Object value : record.values.values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::assignIds);
            }
        }
    }

    /** A deep copy (entry rows and multi-language values too), marked as from the database. */
    private static DynamicObject copy(DynamicObject record) {
        DynamicObject copy = new DynamicObject(record.getDataEntityType(), null);
        record.values.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
                value = rows;
            } else if (value instanceof LocaleString) {
                LocaleString text = new LocaleString();
                text.putAll((LocaleString) value);
                value = text;
            }
            copy.values.put(name, value);
        });
        copy.state.setFromDatabase(true);
        return copy;
    }

    private static Map<String, Map<String, String>> readSchema() {
        Map<String, Map<String, String>> schema = new HashMap<>();
        try {
            Enumeration<URL> urls = DataStore.class.getClassLoader().getResources("entity-schema.properties");
            while (urls.hasMoreElements()) {
                Properties lines = new Properties();
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    lines.load(reader);
                }
                lines.forEach((key, value) -> {
                    String name = key.toString().toLowerCase();
                    int dot = name.indexOf('.');
                    schema.computeIfAbsent(name.substring(0, dot), e -> new HashMap<>())
                            .put(name.substring(dot + 1), value.toString().trim());
                });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return schema;
    }
}
