/*
 * Thin wrapper around a log4j logger. The constructor and the logging methods are package-private,
 * so outside code gets instances from getLogger and logs through LogUtilClient's static methods.
 */
package com.braritro.framework.logger.client;

public class Logger {
    private org.apache.log4j.Logger logger;

    public static Logger getLogger(Class<?> cls) {
        return new Logger(org.apache.log4j.Logger.getLogger(cls));
    }

    Logger(org.apache.log4j.Logger logger) {
        this.logger = logger;
    }

    void error(Object message, Throwable e) {
        logger.error(message, e);
    }

    void error(Object message) {
        logger.error(message);
    }

    void error(Throwable e) {
        logger.error(e);
    }

    void debug(Object message) {
        logger.debug(message);
    }

    boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    void debug(Object message, Throwable t) {
        logger.debug(message, t);
    }
}
