package kd.bos.dataentity.utils;

/** Stand-in for the platform's kd.bos.dataentity.utils.StringUtils: null-safe string checks. */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Null, or a value whose text is empty or whitespace only. */
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /** Not empty and digits only. */
    public static boolean isNumeric(String value) {
        return isNotEmpty(value) && value.chars().allMatch(Character::isDigit);
    }
}
