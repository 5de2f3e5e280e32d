package com.braritro.powerpro.network.client.exception;

import com.braritro.framework.client.exception.BrariTroException;

import java.io.Serializable;

/**
 * Network device exception; each constructor only forwards to the matching BrariTroException
 * constructor.
 */
public class NetDeviceException extends BrariTroException {

	private static final long serialVersionUID = 2880229370611080427L;

	public NetDeviceException() {
		super();
	}

	/**
	 * The cause is passed as null, so this form never carries a cause; the parameters go to the
	 * superclass together with the message.
	 */
	public NetDeviceException(String message, Serializable... parameters) {
		super(message, null, parameters);
	}

	/**
	 * Message, cause and parameters are all handed on to BrariTroException without change.
	 */
	public NetDeviceException(String message, Throwable cause,
			Serializable... parameters) {
		super(message, cause, parameters);
	}

	public NetDeviceException(String message) {
		super(message);
	}

	public NetDeviceException(String message, Throwable cause) {
		super(message, cause);
	}

	public NetDeviceException(Throwable cause) {
		super(cause);
	}

}
