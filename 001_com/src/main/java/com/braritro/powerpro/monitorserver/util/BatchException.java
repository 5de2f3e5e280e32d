/*
 * Checked exception carrying one fixed message: only one batch per command may start.
 */
package com.braritro.powerpro.monitorserver.util;

public class BatchException extends Exception {

	private static final long serialVersionUID = 1L;

	public BatchException() {
		super("Can't start more then one batch for the same command!");
	}

}
