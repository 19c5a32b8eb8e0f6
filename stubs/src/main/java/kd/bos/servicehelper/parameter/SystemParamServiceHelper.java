package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.param.CustomParam;

/**
 * Stand-in for the platform's kd.bos.servicehelper.parameter.SystemParamServiceHelper: custom
 * parameters are JVM system properties; the named ones that are set (every one when no name is given).
 */
public class SystemParamServiceHelper {

    public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Set<String> keys = param.getSearchKeySet();
        Map<String, String> values = new HashMap<>();
        for (String key : keys.isEmpty() ? System.getProperties().stringPropertyNames() : keys) {
            String value = System.getProperty(key);
            if (value != null) {
                values.put(key, value);
            }
        }
        return values;
    }
}
