/*
 * Builds a Log whose methods each pass straight to the slf4j logger of the given class; each call
 * makes a new wrapper.
 */
package kd.bos.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the platform's kd.bos.logging.LogFactory: loggers over slf4j. */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return new Log() {
            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void info(String message, Throwable t) {
                logger.info(message, t);
            }

            @Override
            public void warn(String message) {
                logger.warn(message);
            }

            @Override
            public void warn(String message, Throwable t) {
                logger.warn(message, t);
            }

            @Override
            public void error(String message) {
                logger.error(message);
            }

            @Override
            public void error(String message, Throwable t) {
                logger.error(message, t);
            }

            @Override
            public void error(Throwable t) {
                logger.error(String.valueOf(t), t);
            }

            @Override
            public void error(String format, Object... args) {
                logger.error(format, args);
            }
        };
    }
}
