package com.braritro.framework.client.base;

import com.braritro.framework.client.exception.BrariTroException;

/**
 * A failure while starting the application, its session manager or a module.
 */
public class InitializationException extends BrariTroException {

	public InitializationException() {
		super();
	}

	/**
	 * Keeps the failure that stopped start-up as the cause.
	 */
	public InitializationException(Throwable t) {
		super(t);
	}
}
