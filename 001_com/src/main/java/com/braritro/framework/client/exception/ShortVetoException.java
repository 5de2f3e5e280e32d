package com.braritro.framework.client.exception;

/**
 * A veto that carries only its message.
 */
public class ShortVetoException extends BrariTroException {

	/**
	 * Only the message is kept; no cause is attached.
	 */
	public ShortVetoException(String message) {
		super(message);
	}
}
