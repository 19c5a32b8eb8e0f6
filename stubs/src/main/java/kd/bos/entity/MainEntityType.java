package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform's MainEntityType: a main entity with its app id, display name and entry types. */
public class MainEntityType extends EntityType {

    private final String appId;
    private final LocaleString displayName;
    private final Map<String, EntityType> allEntities = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);

    // made by EntityMetadataCache
    public MainEntityType(String name, String appId, LocaleString displayName) {
        super(name);
        this.appId = appId;
        this.displayName = displayName;
    }

    public String getAppId() {
        return appId;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    /** The entry types by name (an entry first read on a record is added here). */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }
}
