package kd.bos.web;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.service.ServiceFactory;

/**
 * Stand-in for the platform's kd.bos.web.DispatchServiceHelper: calls a service method by name.
 * The service's simple name resolves to its interface through /dispatch-services.properties
 * (name=interface FQN); the implementation comes from ServiceFactory and its public method of that
 * name whose parameters accept the arguments is invoked. The app or form id only routes in the
 * platform and is not used here.
 */
public final class DispatchServiceHelper {

    private static final Properties SERVICES = new Properties();

    static {
        try (InputStream in = DispatchServiceHelper.class.getResourceAsStream("/dispatch-services.properties")) {
            if (in != null) {
                SERVICES.load(in);
            }
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private DispatchServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeBOSService(String serviceName, String methodName, Object... params) {
        Object[] args = params == null ? new Object[0] : params;
        Object service = service(serviceName);
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                try {
                    method.setAccessible(true);
                    return (T) method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new KDException(cause, new ErrorCode("dispatch.failed", String.valueOf(cause)));
                } catch (IllegalAccessException e) {
                    throw new KDException(e, new ErrorCode("dispatch.failed", String.valueOf(e)));
                }
            }
        }
        throw new KDException(new ErrorCode("dispatch.noMethod", "No method %s of service %s accepts the arguments."),
                methodName, serviceName);
    }

    public static <T> T invokeBOSServiceByAppId(String appId, String serviceName, String methodName, Object... params) {
        return invokeBOSService(serviceName, methodName, params);
    }

    public static <T> T invokeBOSServiceByFormId(String formId, String serviceName, String methodName, Object... params) {
        return invokeBOSService(serviceName, methodName, params);
    }

    private static Object service(String serviceName) {
        String interfaceName = SERVICES.getProperty(serviceName);
        Object service = null;
        if (interfaceName != null) {
            try {
                service = ServiceFactory.getService(Class.forName(interfaceName));
            } catch (ClassNotFoundException e) {
                throw new KDException(e, new ErrorCode("dispatch.noService", "Unknown service interface %s."), interfaceName);
            }
        }
        if (service == null) {
            throw new KDException(new ErrorCode("dispatch.noService", "No implementation of service %s is registered."),
                    serviceName);
        }
        return service;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
