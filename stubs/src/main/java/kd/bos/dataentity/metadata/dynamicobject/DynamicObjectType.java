package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Stand-in for the platform's DynamicObjectType: an entity type's name and properties. The
 * properties are the ones the schema declares plus every one set on a record of the type.
 */
public class DynamicObjectType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    protected DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
