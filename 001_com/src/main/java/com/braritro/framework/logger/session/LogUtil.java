/*
 * Logs a message with its throwable at error level through log4j.
 */
package com.braritro.framework.logger.session;

import org.apache.log4j.Logger;

/**
 * Server-side logging helpers.
 */
public class LogUtil {

	public static void error(Logger logger, String message, Throwable t) {
		logger.error(message, t);
	}
}
