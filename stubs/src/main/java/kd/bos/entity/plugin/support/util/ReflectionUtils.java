package kd.bos.entity.plugin.support.util;

import java.lang.reflect.Field;

/** Stand-in for the platform's ReflectionUtils: reflection helpers. */
public class ReflectionUtils {

    /** Lifts the access check on the field. */
    public static void makeAccessible(Field field) {
        field.setAccessible(true);
    }
}
