/*
 * Reports an unsupported database with a message whose format placeholders are filled from the
 * parameters when read.
 */
package com.braritro.framework.client.exception;

import java.io.Serializable;

@SuppressWarnings("unchecked")
public class UnsupportedDatabaseException extends com.braritro.framework.client.exception.BrariTroException {
	
	public UnsupportedDatabaseException(String message, Serializable[] parameters) {
		super(message, parameters);
	}
}
