/*
 * Base checked exception whose message can be a format string filled from a parameters array when
 * it is read. Its cause is unwrapped from common wrapper exceptions before it is recorded. The
 * constructors are protected, so only subclasses create it.
 */
package com.braritro.framework.client.exception;

import java.io.Serializable;

import javax.ejb.EJBException;
import javax.transaction.TransactionRolledbackException;

public class BrariTroException extends java.lang.Exception {

	protected BrariTroException() {
		super();
	}

	protected BrariTroException(Throwable t) {
		// The message comes from the inner cause when there is one, otherwise from t itself.
		super(t.getCause() != null ? t.getCause().getLocalizedMessage() : t.getLocalizedMessage());
		processCause(t);
	}
	
    public String getMessage() {
    	// For example, the message "Table %s missing" with parameters {"users"} reads as "Table
    	// users missing"; null or empty parameters leave it unchanged.
    	if (parameters != null && parameters.length > 0)
    		return String.format(super.getMessage(), (java.lang.Object[]) parameters);
    	else
    		return super.getMessage();
    }

	protected BrariTroException(String message) {
		super(message);
	}

	protected BrariTroException(String message, Throwable t) {
		this(message, t, null);
	}

	protected BrariTroException(Throwable t, Serializable[] parameters) {
		this(t);
		this.parameters = parameters;
	}

	Serializable[] parameters = null;
	protected BrariTroException(String message, Serializable[] parameters) {
		super(message);
		this.parameters = parameters;
	}

	protected BrariTroException(String message, Throwable t, Serializable[] parameters) {
		this(message, parameters);
		processCause(t);
	}

	/**
	 * Unwraps at most one level. initCause can run only because these constructors never pass a
	 * cause to super, and a second call would throw IllegalStateException.
	 */
	private void processCause(Throwable e) {
		if (e instanceof java.lang.RuntimeException && e.getCause() != null) {
			e = e.getCause();
		} else if (e instanceof EJBException && ((EJBException) e).getCausedByException() != null) {
			e = ((EJBException) e).getCausedByException();
		} else if (e instanceof BrariTroException && e.getCause() != null) {
			e = e.getCause();
		}
		else if (e instanceof TransactionRolledbackException) {
			TransactionRolledbackException tre = (TransactionRolledbackException) e;
			if (tre.detail != null)
				e = tre.detail;
		}
		initCause(e);
	}

}
