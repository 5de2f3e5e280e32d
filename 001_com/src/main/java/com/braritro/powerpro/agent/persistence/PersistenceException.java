package com.braritro.powerpro.agent.persistence;

/**
 * Thrown by a persistence store when an entity cannot be stored, loaded or updated.
 */
public class PersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}

	/**
	 * Carries a context message and keeps the underlying failure as the cause.
	 */
	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}

	public PersistenceException(Throwable cause) {
		super(cause);
	}
}
