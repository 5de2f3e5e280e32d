package com.braritro.framework.client.base;

import com.braritro.framework.client.exception.PerformRollbackException;

import java.util.EventListener;

/**
 * beforeTransactionBegin is the first call and operationCompleted the last, after control has
 * returned to the caller. Throwing from a callback that declares an exception breaks or rolls back
 * the operation; afterTransactionCommit declares none, so it cannot stop the operation with a
 * checked exception.
 */
public interface OperationListener extends EventListener {
	
	/**
	 * First call from operation
	 * @param result any information about performed operation 
	 * @throws Exception exception for breaking operation
	 */
	public void beforeTransactionBegin(Operation operation, Object result) throws Exception;

	/**
	 * This method is invoked after beginning of operation.
	 * Some initialization of resources should be placed here.
	 * @param operation
	 * @param value
	 * @throws PerformRollbackException
	 */
	public void afterTransactionBegin(Operation operation, Object value) throws PerformRollbackException;
	
	/**
	 * This method is invoke after transaction committing, when transaction is finishing
	 * @param operation
	 * @param value
	 */
	public void afterTransactionCommit(Operation operation, Object value);
	
	/**
	 * This method is invoked when operation was called with some input parameters
	 * @param operation
	 * @param value
	 * @throws Exception
	 */
	public Object operationInvoked(Operation operation, Object value) throws Exception;
	
	/**
	 * operationPerformed is invoked after operation's performing.
	 * @param operation the instance of performed operation 
	 * @param performResult the result of performing
	 * @throws PerformRollbackException this exception will be thrown when any error occur.
	 */
	public void operationPerformed(Operation operation, PerformResult performResult) throws PerformRollbackException;

	/**
	 * this call is invoked after operation was finished, 
	 * and control was returned back to operation's caller 
	 */
	public void operationCompleted(Operation operation, PerformResult performResult) throws PerformRollbackException;

}
