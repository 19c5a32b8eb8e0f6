package kd.bos.form;

import kd.bos.dataentity.serialization.SerializationUtils;

/** Stand-in for the platform's ControlTypes: reads form metadata objects from JSON (here a FormConfig). */
public class ControlTypes {

    public static Object fromJsonStringToObj(String json) {
        return SerializationUtils.fromJsonString(json, FormConfig.class);
    }
}
