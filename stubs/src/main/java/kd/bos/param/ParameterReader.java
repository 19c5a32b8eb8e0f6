package kd.bos.param;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;

/**
 * Stand-in for the platform's ParameterReader: an entity's bill parameters are the record of
 * entity "bos_billparameter" whose id is the entity number, as the host saved it (one property a
 * parameter); null when there is none. As each bill has a parameter form of its own, the record
 * comes back with a type of its own that declares only the parameters this record holds.
 */
public class ParameterReader {

    public static DynamicObject getBillParameter(String entityNumber) {
        DynamicObject saved = DataStore.load("bos_billparameter", entityNumber);
        if (saved == null) {
            return null;
        }
        DynamicObject params = new DynamicObject(new EntityType("bos_billparameter"), null);
        for (String key : saved.getDataEntityType().getProperties().keySet()) {
            if (saved.get(key) != null) {
                params.set(key, saved.get(key));
            }
        }
        return params;
    }
}
