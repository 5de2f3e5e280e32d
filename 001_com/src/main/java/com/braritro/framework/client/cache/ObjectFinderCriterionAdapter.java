package com.braritro.framework.client.cache;

/**
 * Base for criteria that need one extra object. setHelperObject returns this so calls can be
 * chained.
 */
public abstract class ObjectFinderCriterionAdapter<T, K> implements ObjectFinderCriterion<T, K> {
	protected Object helper;

	/**
	 * Set helper object.
	 * 
	 * @param o
	 *            helper object. Its type depends on concrete criterion.
	 * @return this criterion
	 */
	public ObjectFinderCriterionAdapter<T, K> setHelperObject(Object o) {
		helper = o;
		return this;
	}
}
