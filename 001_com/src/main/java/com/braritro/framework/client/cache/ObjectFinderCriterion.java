package com.braritro.framework.client.cache;

/**
 * Selects cached objects by key and value.
 */
public interface ObjectFinderCriterion<T, K> {

	/**
	 * True when the object stored under key should be selected.
	 */
	public boolean acceptObject(K key, T object);
}
