/*
 * Lifecycle contract with hooks before and after component initialization, a close permission
 * check, and close.
 */
package com.braritro.framework.client.base;

public interface Manager {

	boolean isClosePermitted();

	void close() throws Exception;

	void postComponentInit() throws InitializationException;

	void preComponentInit() throws InitializationException;

}
