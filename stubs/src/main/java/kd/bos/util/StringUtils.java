package kd.bos.util;

/** Stand-in for the platform's kd.bos.util.StringUtils: null-safe emptiness checks. */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }
}
