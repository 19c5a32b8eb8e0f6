package kd.bos.session;

/** Stand-in for the platform's kd.bos.session.SystemPropertyUtils: settings read from JVM system properties (one value for every tenant). */
public class SystemPropertyUtils {

    public static String getProptyByTenant(String key, String tenantId) {
        return System.getProperty(key);
    }

    public static boolean getBooleanExt(String tenantId, String key, Boolean defaultValue) {
        String value = System.getProperty(key);
        return value == null ? Boolean.TRUE.equals(defaultValue) : Boolean.parseBoolean(value);
    }
}
