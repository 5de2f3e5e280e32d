/*
 * PowerProException subtype without extra state; its constructors forward nothing, a Throwable
 * cause or a message to the superclass.
 */
package com.braritro.powerpro.billingservice.client.exception;

import com.braritro.powerpro.client.PowerProException;

public class ReadingDeviceException extends PowerProException {
	public ReadingDeviceException() {
		super();
	}
	public ReadingDeviceException(Throwable e) {
		super(e);
	}

	public ReadingDeviceException(String mess) {
		super(mess);
	}

}
