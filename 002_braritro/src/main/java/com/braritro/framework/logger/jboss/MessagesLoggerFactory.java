/*
 * Holds the current MessagesLogger. Until one is set, a default buffers the incoming maps, and
 * setMessagesLogger hands that buffer to the new logger.
 */
package com.braritro.framework.logger.jboss;

import java.util.HashMap;
import java.util.Map;

public class MessagesLoggerFactory {
 
  private static final Map initialMessages = new HashMap();
  private static MessagesLogger messagesLogger = new MessagesLogger()
  {
    public void logMessages(Map messagesMap) {
      synchronized (MessagesLoggerFactory.initialMessages) {
        // Once the buffer holds over 1000 keys it is emptied before the new map is added, dropping
        // older batches.
        if (MessagesLoggerFactory.initialMessages.size() > 1000) {
          MessagesLoggerFactory.initialMessages.clear();
        }
        MessagesLoggerFactory.initialMessages.putAll(messagesMap);
      }
    }
  };

  public static MessagesLogger getMessagesLogger()
  {
    return messagesLogger;
  }

  public static void setMessagesLogger(MessagesLogger logger)
  {
    messagesLogger = logger;
    // With null, the buffer is kept and getMessagesLogger returns null.
    if (messagesLogger != null)
      synchronized (initialMessages) {
        messagesLogger.logMessages(initialMessages);
        initialMessages.clear();
      }
  }
}
