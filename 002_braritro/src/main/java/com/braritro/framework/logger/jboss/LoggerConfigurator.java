/*
 * Sets up java.util.logging loggers from a LOGGER_FILTER table reached through the LoggerDS data
 * source. configure runs once: it first rewrites stored level numbers above 1000 into
 * java.util.logging values in both LOGGER_FILTER and LOGGER_MESSAGE. It then applies each row's
 * level and parent-handler flag, and decides whether the shared EntityAppender is attached.
 * releaseAppender walks the table again to detach that appender. addLoggerFilter and
 * removeLoggerFilter change single loggers at runtime and use the appender that configure creates.
 */
package com.braritro.framework.logger.jboss;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class LoggerConfigurator
{
  private static final String LOGGER_DATA_SOURCE = "java:/LoggerDS";
  /**
   * Stays false if configure fails, so a later call retries the whole setup.
   */
  private static boolean initialized = false;
  private static final Logger rootLogger = Logger.getLogger("com.braritro");

  private static EntityAppender appender;

  // Strong references so configured loggers are not reclaimed along with their settings.
  private static final Set<Logger> configuredLoggers = new HashSet<Logger>();

  /**
   * Runs the same row walk with removeAll set, so each listed logger keeps its level and flags but
   * loses the appender. The com.braritro logger loses it only when the table is empty.
   */
  public static void releaseAppender()
  {
    synchronized (LoggerConfigurator.class)
    {
      Connection c = null;
      try
      {
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource)ctx.lookup("java:/LoggerDS");
        c = ds.getConnection();
        configureHelper(c, true);
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // Close failures are ignored so they cannot hide the outcome of the work above.
        if (c != null) try {
            c.close();
          }
          catch (Exception closeException) {
          }
      }
    }
  }

  public static void configure()
  {
    synchronized (LoggerConfigurator.class)
    {
      if (initialized) {
        return;
      }
      Connection c = null;
      try {
        // The appender is created before the lookups, so it exists even when a later step fails.
        appender = new EntityAppender();
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource)ctx.lookup("java:/LoggerDS");
        c = ds.getConnection();
        upgradeLoggers(c);
        configureHelper(c, false);
        initialized = true;
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (c != null) try {
            c.close();
          }
          catch (Exception closeException) {
          }
      }
    }
  }

  public static void addLoggerFilter(String loggerName, boolean additive, int level, boolean jdbcLog) {
    Logger l = Logger.getLogger(loggerName);
    synchronized (LoggerConfigurator.class)
    {
      configuredLoggers.add(l);
    }
    l.setUseParentHandlers(additive);

    // The level arrives as its java.util.logging integer; for example, 900 parses to WARNING.
    l.setLevel(Level.parse("" + level));
    if (jdbcLog)
    {
      l.addHandler(appender);
    }
  }

  public static void removeLoggerFilter(String loggerName) {
    Logger l = Logger.getLogger(loggerName);
    l.setUseParentHandlers(false);
    // A null level makes the logger inherit its parent's effective level.
    l.setLevel(null);
    l.removeHandler(appender);
  }

  private static void upgradeLoggers(Connection c)
    throws SQLException
  {
    // Only values above 1000, the number of SEVERE, are picked up for conversion, in stored
    // filters and stored messages alike.
    Set levels = getLevelsForConversion(c, "SELECT DISTINCT LOGGER_LEVEL FROM LOGGER_FILTER WHERE LOGGER_LEVEL > 1000");
    updateLoggerLevels(c, "UPDATE LOGGER_FILTER SET LOGGER_LEVEL = ? WHERE LOGGER_LEVEL = ?", levels);

    levels = getLevelsForConversion(c, "SELECT DISTINCT(MESSAGE_LEVEL) FROM LOGGER_MESSAGE WHERE MESSAGE_LEVEL > 1000");
    updateLoggerLevels(c, "UPDATE LOGGER_MESSAGE SET MESSAGE_LEVEL = ? WHERE MESSAGE_LEVEL = ?", levels);
  }

  private static Set<Integer> getLevelsForConversion(Connection c, String sql)
    throws SQLException
  {
    Set levelsSet = new HashSet();
    PreparedStatement ps = c.prepareStatement(sql);
    try {
      ResultSet rs = ps.executeQuery();
      try {
        while (rs.next())
          levelsSet.add(Integer.valueOf(rs.getInt(1)));
      }
      finally
      {
        rs.close();
      }
    } finally {
      ps.close();
    }

    return levelsSet;
  }

  /**
   * Maps log4j integer levels to java.util.logging levels; for example, a stored 20000 is
   * rewritten to 800 for INFO, and both 40000 and 50000 become 1000 for SEVERE.
   */
  private static final Map<Integer, Level> log4jLevelsMap = new HashMap();

  static { log4jLevelsMap.put(Integer.valueOf(-2147483648), Level.ALL);

    log4jLevelsMap.put(Integer.valueOf(5000), Level.FINER);
    log4jLevelsMap.put(Integer.valueOf(10000), Level.FINE);
    log4jLevelsMap.put(Integer.valueOf(20000), Level.INFO);
    log4jLevelsMap.put(Integer.valueOf(30000), Level.WARNING);
    log4jLevelsMap.put(Integer.valueOf(40000), Level.SEVERE);
    log4jLevelsMap.put(Integer.valueOf(50000), Level.SEVERE);

    log4jLevelsMap.put(Integer.valueOf(2147483647), Level.OFF);
  }

  private static void updateLoggerLevels(Connection c, String sql, Set<Integer> levelsSet)
    throws SQLException
  {
    PreparedStatement ps = c.prepareStatement(sql);
    try {
      // One update per distinct old value rewrites every row holding it.
      for (Integer levelInt : levelsSet) {
        Level newLogLevel = (Level)log4jLevelsMap.get(levelInt);
        ps.setInt(1, newLogLevel.intValue());
        ps.setInt(2, levelInt.intValue());
        ps.executeUpdate();
      }
    } finally {
      ps.close();
    }
  }

  private static void configureHelper(Connection c, boolean removeAll) throws Exception {
    Statement s = c.createStatement();
    try {
      String sql = "SELECT LOGGER_NAME, INCLUDE_JDBC_APPENDER, ADDITIVITY_FLAG, LOGGER_LEVEL  FROM LOGGER_FILTER ORDER BY INCLUDE_JDBC_APPENDER DESC, logger_name ";

      // Rows that attach the appender come first, then the rest ordered by logger name.
      ResultSet rs = s.executeQuery("SELECT LOGGER_NAME, INCLUDE_JDBC_APPENDER, ADDITIVITY_FLAG, LOGGER_LEVEL  FROM LOGGER_FILTER ORDER BY INCLUDE_JDBC_APPENDER DESC, logger_name ");
      try
      {
        // Local flag, separate from the static field, that records whether the table had any row.
        boolean initialized = false;

        while (rs.next()) {
          initialized = true;
          String logName = rs.getString(1);
          // Numeric columns count as true when greater than zero.
          boolean include = rs.getInt(2) > 0;
          boolean additive = rs.getInt(3) > 0;
          int level = rs.getInt(4);

          Logger l = Logger.getLogger(logName);
          configuredLoggers.add(l);
          l.setUseParentHandlers(additive);

          l.setLevel(Level.parse("" + level));
          // With removeAll, every row detaches the appender whatever its include flag says.
          if ((!include) || (removeAll)) {
            l.removeHandler(appender);
          } else
            l.addHandler(appender);
        }
        // An empty table falls back to WARNING on the "com.braritro" logger, sending records to the
        // appender only.
        if (!initialized && removeAll) {
          rootLogger.removeHandler(appender);
        } else if (!initialized) {
          rootLogger.setUseParentHandlers(false);
          rootLogger.setLevel(Level.WARNING);
          rootLogger.addHandler(appender);
        }
      } finally {
        rs.close();
      }
    } finally {
      s.close();
    }
  }
}
