/*
 * Puts two cities and a settings value into the session cache, opens a CacheEventsProcessor on the
 * server topic, and publishes cache events to it. A modify removes city 10 only. After a broker
 * restart, a remove removes city 11. A reset for CityDTO removes city 12 but keeps settings. A
 * reset with no class removes settings too. The processor is detached in finally so it does not
 * stay subscribed.
 */
package com.braritro.framework.client.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.braritro.examples.ExampleApplication;
import com.braritro.examples.MemoryLoaderFactory;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.impl.AbstractSessionManager;
import com.braritro.powerpro.address.client.dto.CityDTO;

import java.util.function.BooleanSupplier;

import org.junit.Test;

import stubs.jboss.JBossServer;

/** F7: cache events from the server's topic clear the client cache; the listener survives a broker restart. */
public class CacheEventsTest {

	private static final String TOPIC = "topic/EventProcessTopic";

	@Test
	public void eventsClearEntriesAndTheListenerReconnects() throws Exception {
		JBossServer server = JBossServer.shared();
		server.startBroker();
		new ExampleApplication().startApplication();
		AbstractSessionManager session = (AbstractSessionManager) ClientApplication.sessionManager();
		session.getConnectionProperties().setConnectionURL(server.getProviderURL());
		String cities = CityDTO.class.getName();
		for (int id : new int[] {10, 11}) {
			session.putCacheValue(cities, id, MemoryLoaderFactory.city(id, "city " + id), InstanceCacheValue.CACHE_PERMANENT, 0);
		}
		session.putCacheValue("settings", "width", 800, InstanceCacheValue.CACHE_PERMANENT, 0);
		CacheEventsProcessor processor = new CacheEventsProcessor(session.getCacheMap(), session.getNamingContext());
		processor.open();
		try {
			// The event is sent again until it shows, since a non-durable JMS topic delivers
			// nothing published while the listener is not yet subscribed.
			assertTrue(publishUntil(server, new CacheEvent(CacheEvent.MODIFY_BEAN, CityDTO.class, MemoryLoaderFactory.city(10, "new"), 0),
					() -> session.getCacheMap().getCacheValue(cities, 10) == null));
			// City 11 survives, so a modify clears only the entry with the event's id.
			assertNotNull(session.getCacheValue(cities, 11));

			// The restart breaks the listener's connection; the next assertion passes only once
			// the processor has reconnected.
			server.stopBroker();
			server.startBroker();
			assertTrue(publishUntil(server, new CacheEvent(CacheEvent.REMOVE_BEAN, CityDTO.class, MemoryLoaderFactory.city(11, "gone"), 0),
					() -> session.getCacheMap().getCacheValue(cities, 11) == null));
			// City 12 is added after the restart, so the reset is seen clearing an entry that no
			// earlier event touched.
			session.putCacheValue(cities, 12, MemoryLoaderFactory.city(12, "city 12"), InstanceCacheValue.CACHE_PERMANENT, 0);
			assertTrue(publishUntil(server, new CacheEvent(CacheEvent.RESET_CACHE, CityDTO.class, null, 0),
					() -> session.getCacheMap().getCacheValue(cities, 12) == null));
			assertNotNull(session.getCacheValue("settings", "width"));
			assertTrue(publishUntil(server, new CacheEvent(CacheEvent.RESET_CACHE, null, null, 0),
					() -> session.getCacheMap().getCacheValue("settings", "width") == null));
		} finally {
			processor.detachFromEventTopic();
		}
	}

	/** Publishes the event every 100 ms until the cache shows it (a reconnect takes some seconds), at most 30 s. */
	private static boolean publishUntil(JBossServer server, CacheEvent event, BooleanSupplier done) throws Exception {
		// 300 rounds of 100 ms give the 30 s limit; the check runs before each publish, so nothing
		// is sent once the cache already shows the event.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			server.publish(TOPIC, event);
			Thread.sleep(100);
		}
		// A final check counts an event that took effect during the last sleep.
		return done.getAsBoolean();
	}
}
