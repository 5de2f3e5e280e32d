/*
 * Pairs a cache key with the value size reported for it in buildCacheStatistics.
 */
package com.braritro.framework.client.cache;

public class CacheStatistic {
	private long length;
	private Object key;

	public CacheStatistic(long length, Object key) {
		this.length = length;
		this.key = key;
	}

	public long getLength() {
		return length;
	}

	public Object getKey() {
		return key;
	}

}
