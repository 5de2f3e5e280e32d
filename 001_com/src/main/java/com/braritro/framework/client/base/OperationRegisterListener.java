package com.braritro.framework.client.base;

import java.util.EventListener;

/**
 * Told when the session manager registers an operation.
 */
public interface OperationRegisterListener extends EventListener {

	/**
	 * Called with the operation and the name it was registered under.
	 */
	public void operationRegistered(String name, Operation operation);
}
