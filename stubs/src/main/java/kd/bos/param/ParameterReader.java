package kd.bos.param;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform's ParameterReader: an entity's bill parameters are the record of
 * entity "bos_billparameter" whose id is the entity number, as the host saved it (one property a
 * parameter); null when there is none.
 */
public class ParameterReader {

    public static DynamicObject getBillParameter(String entityNumber) {
        return DataStore.load("bos_billparameter", entityNumber);
    }
}
