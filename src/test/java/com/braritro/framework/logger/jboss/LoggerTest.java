/*
 * Seeds two LOGGER_FILTER rows, lets LoggerConfigurator set java.util.logging levels from them,
 * then logs through LogUtilClient to see which records reach the shared JBossServer's
 * loggedRecords. Only the first row's logger forwards; the second gets a level but its error stays
 * local.
 */
package com.braritro.framework.logger.jboss;

import static org.junit.Assert.assertEquals;

import com.braritro.framework.client.cache.CacheMap;
import com.braritro.framework.client.impl.AbstractSessionManager;
import com.braritro.framework.logger.client.LogUtilClient;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import stubs.jboss.JBossServer;

/** F9: levels come from LOGGER_FILTER; records of loggers with the appender go to the LoggerService MBean. */
public class LoggerTest {

	@Test
	public void configuredRecordsReachTheLoggerService() throws Exception {
		JBossServer server = JBossServer.shared();
		// The connection and statement are closed when the block ends, after configuration has
		// run.
		try (Connection db = server.startLogger(); Statement st = db.createStatement()) {
			// a log4j ERROR level from an older installation, with the appender; INFO without it
			st.execute("insert into LOGGER_FILTER values (1, 'com.braritro.framework.client.impl', 1, 0, 40000)");
			st.execute("insert into LOGGER_FILTER values (2, 'com.braritro.framework.client.cache', 0, 0, 800)");
			LoggerConfigurator.configure();
			ResultSet rs = st.executeQuery("select LOGGER_LEVEL from LOGGER_FILTER where ID = 1");
			rs.next();
			// Configuration rewrites the stored 40000 to the SEVERE value, 1000, in the table
			// itself.
			assertEquals(Level.SEVERE.intValue(), rs.getInt(1));
		}
		assertEquals(Level.SEVERE, Logger.getLogger("com.braritro.framework.client.impl").getLevel());
		assertEquals(Level.INFO, Logger.getLogger("com.braritro.framework.client.cache").getLevel());

		server.loggedRecords.clear();
		// Dropped, since debug is below the SEVERE level this logger now has.
		LogUtilClient.debug(LogUtilClient.getLogger(AbstractSessionManager.class), "below the level");
		LogUtilClient.error(LogUtilClient.getLogger(AbstractSessionManager.class), "manager lost", new IllegalStateException("gone"));
		// Passes the INFO level, but this logger's row has 0 in the third column where the first
		// row has 1, and its error is not forwarded.
		LogUtilClient.error(LogUtilClient.getLogger(CacheMap.class), "not forwarded");
		assertEquals(1, server.loggedRecords.size());
		LogRecord record = server.loggedRecords.get(0);
		assertEquals(AbstractSessionManager.class.getName(), record.getLoggerName());
		assertEquals(Level.SEVERE, record.getLevel());
		assertEquals("manager lost", record.getMessage());
		assertEquals("gone", record.getThrown().getMessage());
	}
}
