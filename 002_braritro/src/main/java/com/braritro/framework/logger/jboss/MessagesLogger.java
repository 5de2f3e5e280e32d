/*
 * Receives batches of log records grouped under string keys.
 */
package com.braritro.framework.logger.jboss;

import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;

public abstract interface MessagesLogger
{
  public abstract void logMessages(Map<String, List<LogRecord>> messagesMap);
}
