package kd.bos.dataentity.metadata.clr;

import java.util.concurrent.ConcurrentSkipListMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for the platform's DataEntityPropertyCollection: an entity type's properties by name (case-insensitive). */
public class DataEntityPropertyCollection extends ConcurrentSkipListMap<String, IDataEntityProperty> {

    public DataEntityPropertyCollection() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
