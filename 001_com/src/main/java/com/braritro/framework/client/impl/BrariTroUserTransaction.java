package com.braritro.framework.client.impl;

import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * A client transaction that also takes synchronizations and names its transaction.
 */
public interface BrariTroUserTransaction extends UserTransaction {

	/**
	 * The sync gets the before- and after-completion calls that Synchronization defines.
	 */
	public void registerSynchronization(Synchronization sync) throws IllegalStateException, SystemException,
			RollbackException;

	/**
	 * Identifier of the current transaction.
	 */
	public Object getTransactionId();
}
