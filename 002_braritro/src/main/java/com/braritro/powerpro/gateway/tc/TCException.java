package com.braritro.powerpro.gateway.tc;

/**
 * Failure while building the tc model (for example no free hash table or an unknown interface).
 */
public class TCException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so code building the tc model must handle or declare it.
	 */
	public TCException(String message) {
		super(message);
	}
}
