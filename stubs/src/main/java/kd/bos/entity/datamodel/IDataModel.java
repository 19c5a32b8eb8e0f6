package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/** Stand-in for the platform's IDataModel: the data of a form page (see DataModel for the host's model). */
public interface IDataModel {

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    Object getValue(String propertyName);

    void setValue(String propertyName, Object value);

    void setValue(String propertyName, Object value, int rowIndex);

    void batchCreateNewEntryRow(String entryKey, int rowCount);

    void setDataChanged(boolean changed);
}
