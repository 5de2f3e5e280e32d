/*
 * Static helpers that expose the package-private methods of this package's Logger wrapper to other
 * packages, each delegating straight to the given logger.
 */
package com.braritro.framework.logger.client;

public class LogUtilClient
{
  public static Logger getLogger(Class<?> clazz)
  {
	return Logger.getLogger(clazz);
  }

  public static void error(Logger logger, String message, Throwable e)
  {
	logger.error(message, e);
  }

  public static void error(Logger logger, Throwable e)
  {
	logger.error(e);
  }

  public static void error(Logger logger, Object message)
  {
	logger.error(message);
  }

  public static void debug(Logger logger, Object message)
  {
	logger.debug(message);
  }

  public static void debug(Logger logger, Object message, Throwable t)
  {
	logger.debug(message, t);
  }

  public static boolean isDebugEnabled(Logger logger)
  {
	return logger.isDebugEnabled();
  }
}
