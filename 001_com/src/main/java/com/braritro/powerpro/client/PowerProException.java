package com.braritro.powerpro.client;

import com.braritro.framework.client.exception.BrariTroException;

/**
 * Business failure reported by the PowerPro session beans.
 */
public class PowerProException extends BrariTroException {

	public PowerProException() {
		super();
	}

	/**
	 * Message-only form, with no cause attached.
	 */
	public PowerProException(String message) {
		super(message);
	}

	public PowerProException(Throwable t) {
		super(t);
	}
}
