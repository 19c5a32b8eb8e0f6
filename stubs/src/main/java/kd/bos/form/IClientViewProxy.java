package kd.bos.form;

/** Stand-in for the platform's IClientViewProxy: sends control method calls to the client. */
public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... args);
}
