/*
 * Stores a value as serialized bytes and deserializes them again on each getValue, passing back
 * the class loader of the value's class. The reported size is the byte length. Serialization and
 * read failures are wrapped in CacheException.
 */
package com.braritro.framework.client.cache;

import com.braritro.framework.client.util.CopyObjectUtil;

import java.io.IOException;

public class SerializedCacheValue<T> extends AbstractCacheValue<T> {
	private byte[] value;
	private ClassLoader valueClassLoader;

	/**
	 * instanceValue must be non-null here, since its class name is read before serializing.
	 */
	public SerializedCacheValue(T instanceValue, int policy, int policyParam) throws CacheException {
		super(policy, policyParam, instanceValue.getClass().getName());
		serializeValue(instanceValue);
	}

	private void serializeValue(Object value) throws CacheException {
		try {
			this.value = CopyObjectUtil.jb_objectToByteArray(value);
			valueClassLoader = value!=null?value.getClass().getClassLoader():null;
		} catch (IOException ex) {
			throw new CacheException(ex);
		}
	}

	/**
	 * Copies policy, parameter and class name. A serialized source shares its byte array; any
	 * other source is read through getValue, which may refresh its lastUsed, and then serialized.
	 */
	public SerializedCacheValue(AbstractCacheValue<?> cacheValue) throws CacheException {
		super(cacheValue.getPolicy(), cacheValue.getPolicyParam(), cacheValue.getClassName());
		if (cacheValue instanceof SerializedCacheValue) {
			this.value = ((SerializedCacheValue<?>) cacheValue).value;
		} else {
			serializeValue(cacheValue.getValue());
		}
	}

	public SerializedCacheValue(T instanceValue) throws CacheException {
		super(instanceValue!=null?instanceValue.getClass().getName():null);
		serializeValue(instanceValue);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue() throws CacheException {
		if (getPolicy() == CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED) {
			lastUsed = System.currentTimeMillis();
		}

		try {
			return (T) (value!=null ? CopyObjectUtil.jb_byteArrayToObject(value, valueClassLoader) : null);
		} catch (ClassNotFoundException ex) {
			throw new CacheException(ex);
		} catch (IOException ex) {
			throw new CacheException(ex);
		}
	}

	@Override
	public boolean isNull() {
		return value == null;
	}

	@Override
	public int getValueSize() {
		return value != null ? value.length : 0;
	}
}
