package com.braritro.powerpro.agent.persistence;

/**
 * Thrown when no entity matches a primary key or a finder expression fails.
 */
public class FinderException extends PersistenceException {

	private static final long serialVersionUID = 1L;

	public FinderException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause.
	 */
	public FinderException(Throwable cause) {
		super(cause);
	}
}
