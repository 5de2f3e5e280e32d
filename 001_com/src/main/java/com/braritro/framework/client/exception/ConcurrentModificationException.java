/*
 * Entity exception that can carry the primary key and class of the object involved; the
 * message-only constructor leaves both null, so their getters may return null.
 */
package com.braritro.framework.client.exception;

import com.braritro.framework.client.base.EntityException;

public class ConcurrentModificationException extends EntityException {
	private Object pk;
	private Class<?> objectType;
	public ConcurrentModificationException(String message) {
		super(message);
	}
	public ConcurrentModificationException(String message, Object pk, Class<?> objectType) {
		super(message);
		this.pk = pk;
		this.objectType = objectType;
	}
	public Object getPk() {
		return pk;
	}
	public Class<?> getObjectType() {
		return objectType;
	}
}
