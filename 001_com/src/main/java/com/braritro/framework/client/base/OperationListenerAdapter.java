/*
 * OperationListener whose callbacks do nothing, so subclasses override only the ones they need.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.exception.PerformRollbackException;

public class OperationListenerAdapter implements OperationListener {

	/**
	 * None of these empty bodies throws, so an adapter used as is never raises from a callback.
	 */
	@Override
	public void beforeTransactionBegin(Operation operation, Object value) throws Exception {
		
	}

	@Override
	public void afterTransactionBegin(Operation operation, Object value) throws PerformRollbackException {
		
	}

	@Override
	public void afterTransactionCommit(Operation operation, Object value) {
		
	}

	@Override
	public Object operationInvoked(Operation operation, Object value) throws Exception {
		// The invocation hook returns null as its result.
		return null;
	}

	@Override
	public void operationPerformed(Operation operation, PerformResult performResult) throws PerformRollbackException {
		
	}

	@Override
	public void operationCompleted(Operation operation, PerformResult performResult) throws PerformRollbackException {
		
	}

}
