/*
 * Checks the client cache's expiry rules on single values, a purge thread sweeping a CacheMap, the
 * copy a serialized value keeps, and the DTO cache that sits between DTOLoaderBase and a
 * MemoryLoaderFactory which records each load it serves. The DTO test sets process-wide state (the
 * loader factory and a registered operation), so it starts the application first and cleans the
 * cache in finally.
 */
package com.braritro.framework.client.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Test;

import com.braritro.examples.CityCache;
import com.braritro.examples.ExampleApplication;
import com.braritro.examples.MemoryLoaderFactory;
import com.braritro.framework.cache.client.CacheOperation;
import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.OperationStatus;
import com.braritro.powerpro.address.client.dto.CityDTO;

/** Job F4: cache values expire by their policy, idle ones are purged, and the DTO cache serves loads. */
public class CacheTest {

	/**
	 * Evaluated once at class load, ten minutes back, which is past the 5-minute limit of both
	 * timed values.
	 */
	private static final long TEN_MINUTES_AGO = System.currentTimeMillis() - 10 * 60000;

	@Test
	public void timeToLiveIsNotRenewedByAReadIdleTimeIsAndThePurgeDropsIdleValues() throws Exception {
		InstanceCacheValue<String> live = new InstanceCacheValue<String>("live", AbstractCacheValue.CACHE_REMOVE_AFTER_N_MINUTES, 5);
		InstanceCacheValue<String> idle = new InstanceCacheValue<String>("idle", AbstractCacheValue.CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED, 5);
		InstanceCacheValue<String> kept = new InstanceCacheValue<String>("kept", AbstractCacheValue.CACHE_PERMANENT, 0);
		live.lastUsed = idle.lastUsed = kept.lastUsed = TEN_MINUTES_AGO;
		// Reading the fixed-lifetime value returns it but does not renew its clock, so it stays
		// expired.
		assertEquals("live", live.getValue());
		assertTrue(live.isExpired());
		assertTrue(idle.isExpired());
		// This read resets lastUsed, so the idle-limited value turns fresh again.
		assertEquals("idle", idle.getValue());
		assertFalse(idle.isExpired());
		assertFalse(kept.isExpired());

		CacheMap cacheMap = new CacheMap();
		cacheMap.putCacheValue("c", "live", live);
		cacheMap.putCacheValue("c", "idle", idle);
		cacheMap.putCacheValue("c", "kept", kept);
		CachePurgeThread purge = new CachePurgeThread(cacheMap, 20);
		purge.setTimeOut(5);
		try {
			// Polls every 20 ms, at most 250 times (about 5 s), until the purge drops a key; the
			// exact assertion below decides either way.
			for (int i = 0; i < 250 && cacheMap.getCacheKeys("c").size() > 2; i++) {
				Thread.sleep(20);
			}
		} finally {
			purge.interrupt();
		}
		// Only live is purged: the read above renewed idle, and kept is permanent.
		assertEquals(new HashSet<Object>(Arrays.asList("idle", "kept")), cacheMap.getCacheKeys("c"));
	}

	@Test
	public void aSerializedValueOfAJdkTypeReadsBackAsItWasStored() throws Exception {
		HashMap<String, Integer> cities = new HashMap<String, Integer>();
		cities.put("Sofia", 10);
		SerializedCacheValue<HashMap<String, Integer>> value = new SerializedCacheValue<HashMap<String, Integer>>(cities);
		// The change after construction must not show through getValue, so the value keeps its own
		// serialized copy.
		cities.put("Plovdiv", 11);
		assertEquals(Collections.singletonMap("Sofia", 10), value.getValue());
	}

	@Test
	public void theDtoCacheServesTheSecondLoadUntilTheObjectIsModified() throws Exception {
		MemoryLoaderFactory server = new MemoryLoaderFactory(true);
		DTOLoaderBase.setLoaderFactory(server);
		server.store(MemoryLoaderFactory.city(10, "Sofia"));
		server.store(MemoryLoaderFactory.city(11, "Plovdiv"));
		new ExampleApplication().startApplication();
		CityCache cache = new CityCache(server);
		ClientApplication.sessionManager().registerOperation(CityCache.class.getName(), cache);
		try {
			cache.finalizeInitialization(OperationStatus.FULLY_INITIALIZED);
			assertEquals(2, cache.all().size());
			CityDTO sofia = DTOLoaderBase.getLoader().findByPrimaryKey(CityDTO.class, 10);
			// The second lookup is served from the cache: same instance, and server.loads still
			// holds only the bulk load of ids 10 and 11.
			assertSame(sofia, DTOLoaderBase.getLoader().findByPrimaryKey(CityDTO.class, 10));
			assertEquals(Arrays.asList("CityDTO[10, 11]"), server.loads);

			CacheOperation.modifyObject(sofia, 10);
			assertNotSame(sofia, DTOLoaderBase.getLoader().findByPrimaryKey(CityDTO.class, 10));
			assertEquals(Arrays.asList("CityDTO[10, 11]", "CityDTO#10"), server.loads);
		} finally {
			cache.clean();
		}
	}
}
