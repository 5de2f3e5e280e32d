/*
 * Callbacks around an operation's perform: before and after the transaction begins, on invocation
 * with the input and extra parameters, after perform, on completion, and after commit. Several
 * hooks declare PerformRollbackException.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.exception.PerformRollbackException;

import java.util.EventListener;

public interface OperationListener extends EventListener {

	void beforeTransactionBegin(Operation operation, Object inputDto) throws Exception;

	void afterTransactionBegin(Operation operation, Object inputDto) throws PerformRollbackException;

	void afterTransactionCommit(Operation operation, Object outputDto);

	Object operationInvoked(Operation operation, Object inputDto, KeyValueMap extra) throws Exception;

	void operationPerformed(Operation operation, PerformResult result) throws PerformRollbackException;

	void operationCompleted(Operation operation, PerformResult result) throws PerformRollbackException;

}
