/*
 * Static helpers that forward to Logger's package-private methods, so code outside this package
 * can log errors and debug output. getLogger wraps a log4j logger exactly as Logger.getLogger
 * does.
 */
package com.braritro.framework.logger.client;

public class LogUtilClient {
	public static Logger getLogger(Class<?> cls) {
		return new Logger(org.apache.log4j.Logger.getLogger(cls));
	}

	public static void error(Logger logger, String message, Throwable e) {
		logger.error(message, e);
	}

	public static void error(Logger logger, Throwable e) {
		logger.error(e);
	}

	public static void error(Logger logger, Object message) {
		logger.error(message);
	}

	public static void debug(Logger logger, Object message) {
		logger.debug(message);
	}

	public static void debug(Logger logger, Object message, Throwable t) {
		logger.debug(message, t);
	}

	public static boolean isDebugEnabled(Logger logger) {
		return logger.isDebugEnabled();
	}
}
