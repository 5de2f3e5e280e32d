/*
 * Thin wrapper over java.util.logging that maps error calls to SEVERE and debug calls to FINE. Its
 * logging methods are package-private, so outside code reaches them through LogUtilClient.
 */
package com.braritro.framework.logger.client;

import java.util.logging.Level;

public class Logger
{
  private java.util.logging.Logger logger;

  public static Logger getLogger(Class<?> clazz)
  {
	return new Logger(java.util.logging.Logger.getLogger(clazz.getName()));
  }

  Logger(java.util.logging.Logger logger)
  {
	this.logger = logger;
  }

  void error(Object message, Throwable e)
  {
	logger.log(Level.SEVERE, message.toString(), e);
  }

  void error(Object message)
  {
	logger.log(Level.SEVERE, message.toString());
  }

  void error(Throwable e)
  {
	// The throwable's message becomes the record text, and the throwable itself is attached.
	logger.log(Level.SEVERE, e.getMessage(), e);
  }

  void debug(Object message)
  {
	logger.log(Level.FINE, message.toString());
  }

  boolean isDebugEnabled()
  {
	return logger.isLoggable(Level.FINE);
  }

  void debug(Object message, Throwable t)
  {
	logger.log(Level.FINE, message.toString(), t);
  }
}
