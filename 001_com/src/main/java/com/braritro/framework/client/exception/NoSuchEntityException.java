/*
 * Exception that takes only a message and passes it to its base class.
 */
package com.braritro.framework.client.exception;

public class NoSuchEntityException extends BrariTroException {
	/*
	 * (non-Javadoc)
	 * 
	 * @param message
	 * 
	 * @see com.braritro.framework.client.exception.BrariTroException#BrariTroException(java.lang.String)
	 */
	public NoSuchEntityException(String message) {
		super(message);
	}
}
