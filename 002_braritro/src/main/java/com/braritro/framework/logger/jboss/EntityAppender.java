/*
 * java.util.logging handler that forwards each record to the logMessage operation of the
 * LoggerService MBean on the JBoss MBean server.
 */
package com.braritro.framework.logger.jboss;

import com.braritro.framework.util.MBeanUtil;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.management.ObjectName;

public class EntityAppender extends Handler
{
 

  public void publish(LogRecord record)
  {
    try
    {
      try
      {
        ObjectName name = new ObjectName("com.braritro.framework:service=LoggerService");

        MBeanUtil.lookupJBossMBeanServer()
                .invoke(name, "logMessage", new Object[] { record }, new String[] { LogRecord.class.getName() });
      }
      catch (Exception ex)
      {
        // Failures are printed and swallowed, so a logging call never throws back into the code
        // that logged.
        ex.printStackTrace();
      }
    } catch (Throwable e) {
    }
  }

  public void flush()
  {
  }

  public void close()
  {
  }

 
}
