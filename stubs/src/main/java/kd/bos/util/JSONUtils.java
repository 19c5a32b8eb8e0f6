package kd.bos.util;

import java.io.IOException;
import java.io.UncheckedIOException;

import kd.bos.dataentity.serialization.SerializationUtils;

/** Stand-in for the platform's kd.bos.util.JSONUtils: JSON through SerializationUtils' mapper, failures as IOException. */
public final class JSONUtils {

    private JSONUtils() {
    }

    public static String toString(Object obj) throws IOException {
        try {
            return SerializationUtils.toJsonString(obj);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    public static <T> T cast(String json, Class<T> clazz) throws IOException {
        try {
            return SerializationUtils.fromJsonString(json, clazz);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }
}
