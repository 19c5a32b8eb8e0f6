package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform's PropertyChangedArgs: which property of the model changed. */
public class PropertyChangedArgs {

    private final IDataEntityProperty property;

    // host setup: made by the model when a value changes
    public PropertyChangedArgs(IDataEntityProperty property) {
        this.property = property;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }
}
