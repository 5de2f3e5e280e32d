/*
 * Implements every OperationListener callback as a no-op, so a subclass overrides only the hooks
 * it needs. All bodies are empty except operationInvoked.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.exception.PerformRollbackException;

public class OperationListenerAdapter implements OperationListener {

	@Override
	public void beforeTransactionBegin(Operation operation, Object inputDto) throws Exception {
	}

	@Override
	public void afterTransactionBegin(Operation operation, Object inputDto) throws PerformRollbackException {
	}

	@Override
	public void afterTransactionCommit(Operation operation, Object outputDto) {
	}

	/**
	 * Returns null unless overridden.
	 */
	@Override
	public Object operationInvoked(Operation operation, Object inputDto, KeyValueMap extra) throws Exception {
		return null;
	}

	@Override
	public void operationPerformed(Operation operation, PerformResult result) throws PerformRollbackException {
	}

	@Override
	public void operationCompleted(Operation operation, PerformResult result) throws PerformRollbackException {
	}

}
