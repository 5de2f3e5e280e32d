package com.braritro.framework.client.cache;

import com.braritro.framework.client.exception.BrariTroException;

/**
 * A failure while reading or filling a client cache.
 */
public class CacheException extends BrariTroException {

	/**
	 * Keeps the underlying failure as the cause for the caller.
	 */
	public CacheException(Throwable t) {
		super(t);
	}
}
