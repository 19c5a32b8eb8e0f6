package kd.bos.privacy;

import java.util.Arrays;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in implementation of the platform's privacy-center service: in the scene "PRINT", the
 * properties named in -Dprivacy.desensitize.fields (comma-separated, case-insensitive; default none)
 * are private; their values are masked (first and last character kept, "*" between).
 */
public class PrivacyCenterServiceStub implements PrivacyCenterService {

    @Override
    public boolean isDesensitizeField(IDataEntityProperty prop, String localeId, String scene, Object arg3) {
        return prop != null && isPrivate(prop.getName(), scene);
    }

    @Override
    public Object getDesensitizeValue(IDataEntityProperty prop, String localeId, String scene, Object arg3,
            Object value) {
        return isDesensitizeField(prop, localeId, scene, arg3) ? mask(value) : value;
    }

    @Override
    public Object getDesensitizeValue(String entityNumber, String property, String localeId, String scene,
            Object arg4, Object value) {
        return isPrivate(property, scene) ? mask(value) : value;
    }

    private static boolean isPrivate(String property, String scene) {
        return "PRINT".equals(scene) && property != null && Arrays.stream(
                System.getProperty("privacy.desensitize.fields", "").split(",")).anyMatch(f -> f.trim().equalsIgnoreCase(property));
    }

    private static Object mask(Object value) {
        if (value == null) {
            return null;
        }
        String text = String.valueOf(value);
        int n = text.length();
        if (n < 3) {
            return n == 0 ? text : text.substring(0, n - 1) + "*";
        }
        return text.charAt(0) + "*".repeat(n - 2) + text.charAt(n - 1);
    }
}
