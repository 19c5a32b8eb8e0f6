package kd.bos.logging;

/** Stand-in for the platform's kd.bos.logging.Log: a logger (slf4j underneath, see LogFactory). */
public interface Log {

    void info(String message);

    void info(String message, Throwable t);

    void warn(String message);

    void warn(String message, Throwable t);

    void error(String message);

    void error(String message, Throwable t);

    void error(Throwable t);

    /** slf4j-style "{}" placeholders; a trailing Throwable is logged with its stack trace. */
    void error(String format, Object... args);
}
