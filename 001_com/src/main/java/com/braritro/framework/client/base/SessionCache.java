/*
 * Named caches of key/value entries for a session, where each put gives a time to live and a time
 * to idle.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.cache.CacheException;

import java.util.Set;

public interface SessionCache {

	public void putCacheValue(String cacheName, Object key, Object value, int timeToLive, int timeToIdle) throws CacheException;
	
	/**
	 * The caller's context infers the result type, so a wrong V fails only where the value is
	 * used.
	 */
	public <K, V> V getCacheValue(String cacheName, K key) throws CacheException;
	
	public void removeCacheValue(String cacheName, Object key);

	public <E> Set<E> getCacheKeys(String cacheName);

}
