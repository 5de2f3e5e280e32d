/*
 * Keeps named caches, each a map from key to cache value, inside a two-level map where both levels
 * are synchronized maps. Inner maps are created on the first put and are dropped only by
 * clearCache or clearAll. Most walks over the maps run inside a synchronized block or over a
 * copied key set, because the wrappers lock single calls only. The purge thread uses the
 * package-private cleanupCache.
 */
package com.braritro.framework.client.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CacheMap {
	private static final Logger logger = Logger.getLogger(CacheMap.class);
	private final Map<String, Map<Object, AbstractCacheValue<?>>> cacheMap = Collections.synchronizedMap(new HashMap<String, Map<Object, AbstractCacheValue<?>>>());

	/**
	 * Returns a read-only view of the live map, so later puts and removals show through it, or
	 * null if the cache was never written.
	 */
	public Map<Object, AbstractCacheValue<?>> getValueMap(String cacheName) {
		Map<Object, AbstractCacheValue<?>> valueMap = getValueMap(cacheName, false);

		return valueMap != null ? Collections.unmodifiableMap(valueMap) : null;
	}

	private Map<Object, AbstractCacheValue<?>> getValueMap(String cacheName, boolean createIfMissing) {
		Map<Object, AbstractCacheValue<?>> valueMap = cacheMap.get(cacheName);
		if (valueMap == null && createIfMissing) {
			valueMap = Collections.synchronizedMap(new HashMap<Object, AbstractCacheValue<?>>());
			cacheMap.put(cacheName, valueMap);
		}
		return valueMap;
	}

	public AbstractCacheValue<?> getCacheValue(String cacheName, Object key) {
		Map<Object, AbstractCacheValue<?>> valueMap = getValueMap(cacheName, false);

		return valueMap != null ? valueMap.get(key) : null;
	}

	public void putCacheValue(String cacheName, Object key, AbstractCacheValue<?> cacheValue) {
		Map<Object, AbstractCacheValue<?>> valueMap = getValueMap(cacheName, true);

		valueMap.put(key, cacheValue);
	}

	public AbstractCacheValue<?> removeCacheValue(String cacheName, Object key) {
		Map<Object, AbstractCacheValue<?>> valueMap = getValueMap(cacheName, false);

		return valueMap != null ? valueMap.remove(key) : null;
	}

	/**
	 * The key is removed, and newCacheValue is written back only if a non-empty value was there.
	 * With null this leaves a live entry as a null mapping and drops an entry that was empty or
	 * already null.
	 */
	public void replaceCacheValueIfNotNull(String cacheName, Object key, AbstractCacheValue<?> newCacheValue) {
		Map<Object, AbstractCacheValue<?>> valueMap = getValueMap(cacheName, false);
		if( valueMap==null){
			return;
		}
		AbstractCacheValue<?> cacheValue = valueMap.remove(key);
		if (cacheValue != null && !cacheValue.isNull()) {
			valueMap.put(key, newCacheValue);
		}
	}

	/**
	 * Counts keys, including keys mapped to null.
	 */
	public Integer getCacheObjects() {
		int size = 0;
		synchronized (cacheMap) {
			for (Map<Object, AbstractCacheValue<?>> valueMap : cacheMap.values()) {
				size += valueMap.size();
			}
		}

		return size;
	}

	/**
	 * Sums getValueSize, which is the byte length for serialized values and zero for instance
	 * values.
	 */
	public long getCacheSize() {
		long size = 0;

		synchronized (cacheMap) {
			for (Map<Object, AbstractCacheValue<?>> valueMap : cacheMap.values()) {
				for (AbstractCacheValue<?> val : valueMap.values()) {
					size += val.getValueSize();
				}
			}
		}
		return size;
	}

	/**
	 * Groups live entries by the class name of their value. A null cacheName covers every cache
	 * and a null className covers every class. Empty, null and expired entries are skipped.
	 */
	public Map<String, List<CacheStatistic>> buildCacheStatistics(String cacheName, String className) {
		Map<String, List<CacheStatistic>> counterMap = new HashMap<String, List<CacheStatistic>>();
		Set<String> cacheNames = new HashSet<String>();
		if (cacheName != null) {
			cacheNames.add(cacheName);
		} else {
			synchronized (cacheMap) {
				cacheNames.addAll(cacheMap.keySet());
			}
		}

		for (String name : cacheNames) {
			Map<Object, AbstractCacheValue<?>> valueMap = cacheMap.get(name);
			if (valueMap == null) {
				continue;
			}
			synchronized (valueMap) {
				for (Object key : valueMap.keySet()) {
					AbstractCacheValue<?> cv = valueMap.get(key);
					if (cv == null || cv.isNull() || cv.isExpired()) {
						continue;
					}
					if (className == null || cv.getClassName().equals(className)) {

						List<CacheStatistic> items = counterMap.get(cv.getClassName());
						if (items == null) {
							items = new ArrayList<CacheStatistic>();
							counterMap.put(cv.getClassName(), items);
						}
						items.add(new CacheStatistic(cv.getValueSize(), key));
					}
				}
			}
		}

		return counterMap;
	}

	public void clearAll() {
		cacheMap.clear();
	}

	public void clearCache(String cacheName) {
		cacheMap.remove(cacheName);
	}

	/**
	 * Removes empty entries and entries older than workTimeOut minutes, using that argument in
	 * place of each entry's own policyParam; permanent entries stay. Returns the count left across
	 * all caches.
	 */
	int cleanupCache(int workTimeOut) {
		int totalSize = 0;
		Set<String> cacheNameSet;

		synchronized (cacheMap) {
			cacheNameSet = new HashSet<String>(cacheMap.keySet());
		}

		for (String cacheName : cacheNameSet) {
			Map<Object, AbstractCacheValue<?>> valueMap = cacheMap.get(cacheName);
			int size = valueMap.size();
			synchronized (valueMap) {
				for (Object key : new HashSet<Object>(valueMap.keySet())) {
					AbstractCacheValue<?> cv = valueMap.get(key);
					if (cv != null) {
						if (cv.isNull() ||cv.isExpired(workTimeOut)) {
							valueMap.remove(key);
						}
					}
				}
			}
			if (valueMap.size() != size) {
				logger.debug(String.format("%1$d remaining objects in cache %2$s", valueMap.size(), cacheName));
			}
			totalSize += valueMap.size();
		}

		return totalSize;
	}

	/**
	 * Returns a copy, or a new empty set for an unknown cache.
	 */
	public <E> Set<E> getCacheKeys(String cacheName) {
		Map<Object, AbstractCacheValue<?>> valueMap = getValueMap(cacheName, false);
		if (valueMap == null) {
			return new HashSet<E>();
		}
		synchronized (valueMap) {
			return new HashSet<E>((Collection<? extends E>) valueMap.keySet());
		}
	}

}
