package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the platform's EntityType: an entity type; used as is for entry (row) types. */
public class EntityType extends DynamicObjectType {

    // made by EntityMetadataCache and the data store
    public EntityType(String name) {
        super(name);
    }
}
