package com.braritro.framework.client.exception;

/**
 * Server-side failure wrapped for the client (BrariTroExceptionUtil).
 */
public class FrameworkException extends BrariTroException {

	/**
	 * Keeps the server-side failure as the cause.
	 */
	public FrameworkException(Throwable t) {
		super(t);
	}
}
