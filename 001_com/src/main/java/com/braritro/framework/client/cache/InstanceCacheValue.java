/*
 * Holds a live reference, named by its runtime class or null. Reading it refreshes lastUsed under
 * the idle policy only, so entries in use do not expire. Its size is always zero.
 */
package com.braritro.framework.client.cache;

public class InstanceCacheValue<T> extends AbstractCacheValue<T> {

	private T value;
	public InstanceCacheValue(T value, int policy, int policyParam) {
		super(policy, policyParam, value!=null?value.getClass().getName():null);
		this.value = value;
	}

	public InstanceCacheValue(T value) {
		super(value!=null?value.getClass().getName():null);
		this.value = value;
	}

	@Override
	public T getValue() throws CacheException {
		if (getPolicy() == CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED) {
			lastUsed = System.currentTimeMillis();
		}
		return value;
	}

	@Override
	public boolean isNull() {
		return value == null;
	}

	@Override
	public int getValueSize() {
		return 0;
	}
}
