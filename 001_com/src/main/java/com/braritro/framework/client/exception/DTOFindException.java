/*
 * Exception for a failed lookup; the three-argument form builds its message from the type's simple
 * name and pk.toString(), so pk must not be null.
 */
package com.braritro.framework.client.exception;

public class DTOFindException extends BrariTroException {

	public DTOFindException(Throwable cause) {
		super(cause);
	}

	public DTOFindException(String message) {
		super(message);
	}
	
	public DTOFindException(Class<?> type, Object pk, Throwable cause) {
		super(String.format("Unable to find object with type %1$s and primary key %2$s", 
				type.getSimpleName(), pk.toString()), cause);
	}

}
