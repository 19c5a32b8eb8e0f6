package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;

/**
 * Stand-in for the platform's EntityMetadataCache: makes each entity type on first use from the
 * facts entity-schema.properties gives (see DataStore); an entity without facts is a plain
 * MainEntityType whose name and display name are its number.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber.toLowerCase(), number -> create(entityNumber));
    }

    private static MainEntityType create(String number) {
        Map<String, String> facts = DataStore.schemaOf(number);
        LocaleString displayName = new LocaleString();
        displayName.setItem(Lang.defaultLang().toString(), facts.getOrDefault("@name", number));
        String appId = facts.get("@appid");
        String billNo = facts.get("@billno");
        MainEntityType type = billNo == null ? new MainEntityType(number, appId, displayName)
                : new BillEntityType(number, appId, displayName, billNo);
        facts.forEach((property, kind) -> {
            if (!property.startsWith("@")) {
                type.getProperties().put(property, () -> property);
            }
            if ("entry".equals(kind)) {
                type.getAllEntities().put(property, new EntityType(property));
            }
        });
        return type;
    }
}
