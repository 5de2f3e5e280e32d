/*
 * PowerProException subtype that adds no state of its own; each of its three constructors forwards
 * nothing, a wrapped exception or a message to the superclass.
 */
package com.braritro.powerpro.billingservice.client.exception;

import com.braritro.powerpro.client.PowerProException;

public class ChangeServiceException extends com.braritro.powerpro.client.PowerProException {
	public ChangeServiceException() {
		super();
	}
	public ChangeServiceException(Exception e) {
		super(e);
	}

	public ChangeServiceException(String message) {
		super(message);
	}

}
