package kd.bos.service;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's kd.bos.service.ServiceFactory: the implementation of a service
 * interface registered with java.util.ServiceLoader (META-INF/services/&lt;interface&gt;), one
 * instance per interface.
 */
public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    /** The registered implementation, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            synchronized (SERVICES) {
                service = SERVICES.get(clazz);
                if (service == null) {
                    service = ServiceLoader.load(clazz).findFirst().orElse(null);
                    if (service != null) {
                        SERVICES.put(clazz, service);
                    }
                }
            }
        }
        return (T) service;
    }
}
