package com.braritro.framework.client.base;

/**
 * The Session object lifecycle
 */
public enum SessionState {

	/**
	 * Declared in lifecycle order; ordinal() and compareTo follow this order.
	 */
	Login, 
	Initializing, 
	Working, 
	Logoff, 
	Exiting
	
}
