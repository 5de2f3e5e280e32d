package com.braritro.framework.client.exception;

/**
 * This exception is thrown if the client method was unable to find an object
 * with the specified type and primary key
 */
public class DTOFindException extends BrariTroException {

	/**
	 * Set only by the three-argument constructor; null when built from a cause or message alone.
	 */
	private Object pk;
	private Class<?> type;

	/**
	 * Constructor
	 */
	public DTOFindException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor
	 */
	public DTOFindException(String message) {
		super(message);
	}

	/**
	 * Constructor for DTOFindException
	 */
	public DTOFindException(Class<?> type, Object pk, Throwable cause) {
		// Both type and pk are dereferenced while building the message, so a null type or pk
		// throws NullPointerException before the exception exists.
		super(String.format("Unable to find object with type %1$s and primary key %2$s", type.getSimpleName(), pk.toString()), cause);
		this.pk = pk;
		this.type = type;
	}

	/**
	 * The primary key
	 * 
	 * @return primary key
	 */
	public Object getPk() {
		return pk;
	}
	
	/**
	 * The type of the object that was searched for
	 * 
	 * @return type of the object
	 */
	public Class<?> getType(){
		return type;
	}
}
