/*
 * Hash key built from precomputed hashes, a primary key and a type.
 */
package com.braritro.framework.client.base;

import java.io.Serializable;

public class PropertyKey implements Serializable {
	
	private int hashCode;
	
	private Object pk;
	
	private Class<?> type;
	
	public PropertyKey(int propertyNameHash, int typeHashCode,
			Object pk, Class<?> type) {
		// Example: name hash 10, type hash 5 and pk hash 2 give 17+10+5+74 = 106.
		this.hashCode = 17 + propertyNameHash + typeHashCode + (pk != null ? pk.hashCode() * 37 : 0);
		this.type = type;
		this.pk = pk;
	}

	public Object getPK() {
		return pk;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PropertyKey)) return false;
		PropertyKey cacheObject = (PropertyKey)obj;
		// Equality checks only type and pk, not the property hash, so keys that differ only by
		// property are equal while their hash codes usually differ.
		return type.equals(cacheObject.type) && ((pk != null && pk.equals(cacheObject.pk)) || (pk == cacheObject.pk));
	}
}
