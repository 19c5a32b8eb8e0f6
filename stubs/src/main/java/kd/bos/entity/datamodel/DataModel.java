package kd.bos.entity.datamodel;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * Host stand-in (no platform type of this name): the host's plain model over one record of a main
 * entity type. A value set with a row index goes to that row of the entry holding the property
 * (declared as "&lt;entry&gt;.&lt;property&gt;=field" in entity-schema.properties or set on its rows
 * before; else the entity's only entry). A value that changes is reported to the listener.
 */
public class DataModel implements IDataModel {

    private DynamicObject dataEntity;
    private Consumer<PropertyChangedArgs> listener = args -> { };
    private boolean dataChanged;

    // host setup: a model over the record
    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    // host setup: the page's data, new or (re)loaded
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    // host setup: called with every value change (e.g. to fire the plug-in's propertyChanged)
    public void setPropertyChangedListener(Consumer<PropertyChangedArgs> listener) {
        this.listener = listener;
    }

    // host setup: whether values were set since the last setDataChanged(false)
    public boolean isDataChanged() {
        return dataChanged;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public Object getValue(String propertyName) {
        return dataEntity.get(propertyName);
    }

    @Override
    public void setValue(String propertyName, Object value) {
        set(dataEntity, propertyName, value);
    }

    @Override
    public void setValue(String propertyName, Object value, int rowIndex) {
        String entry = entryOf(propertyName);
        set(entry == null ? dataEntity : dataEntity.getDynamicObjectCollection(entry).get(rowIndex), propertyName, value);
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, int rowCount) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        EntityType rowType = getDataEntityType().getAllEntities().get(entryKey);
        for (int i = 0; i < rowCount; i++) {
            rows.add(new DynamicObject(rowType, null));
        }
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    private void set(DynamicObject target, String propertyName, Object value) {
        Object old = target.get(propertyName);
        target.set(propertyName, value);
        dataChanged = true;
        if (!Objects.equals(old, value)) {
            listener.accept(new PropertyChangedArgs(target.getDataEntityType().getProperties().get(propertyName)));
        }
    }

    private String entryOf(String propertyName) {
        Map<String, EntityType> entries = getDataEntityType().getAllEntities();
        for (EntityType entry : entries.values()) {
            if (entry.getProperties().containsKey(propertyName)
                    || DataStore.schemaOf(entry.getName()).containsKey(propertyName.toLowerCase())) {
                return entry.getName();
            }
        }
        return entries.size() == 1 ? entries.keySet().iterator().next() : null;
    }
}
