/*
 * Gives the client one shared transaction facade: each thread lazily looks up its own
 * `UserTransaction` from the session manager's naming context and keeps it in a `ThreadLocal`. The
 * public methods delegate to the current thread's transaction. Around commit and rollback they
 * also invoke the registered `Synchronization` callbacks. Those callbacks live in a single list
 * shared by all threads and all transactions, so every registered callback fires on every later
 * commit or rollback.
 */
package com.braritro.framework.client.impl;

import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.logger.client.LogUtilClient;
import com.braritro.framework.logger.client.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.naming.Context;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.jboss.tm.usertx.client.ClientUserTransaction;

public class ClientTransactionManager implements BrariTroUserTransaction {

    private static final Logger LOGGER = Logger.getLogger(ClientTransactionManager.class);
    
	private static ClientTransactionManager singleton = new ClientTransactionManager();
	
	/**
	 * A failed lookup is retried on the next call; while it keeps failing, getStatus reports no
	 * transaction, while begin, commit and the other calls throw NullPointerException.
	 */
	private ThreadLocal<UserTransaction> threadTransaction = new ThreadLocal<UserTransaction>(){
		@Override
		protected UserTransaction initialValue() {
			try {
				Context ctx = ClientApplication.sessionManager().getNamingContext();
				return (UserTransaction) ctx.lookup("UserTransaction");
			}
			catch (Throwable th) {
				LogUtilClient.error(LOGGER, "Unable to lookup UserTransaction", th);
				return null;
			}
		}};
		
    /**
     * `CopyOnWriteArrayList` lets threads register callbacks while another thread iterates them in
     * `beforeCompletion` or `afterCompletion`. Each loop walks a snapshot of the list.
     */
    private List<Synchronization> transactionSynchronizations = new CopyOnWriteArrayList<Synchronization>();
		
		/**
		 * The constructor is private, so `singleton` is the only instance, and the instance
		 * methods all route through `singleton.currentTransaction()`.
		 */
		private ClientTransactionManager(){}

	private UserTransaction currentTransaction() {
		UserTransaction transaction = threadTransaction.get();
		if (transaction == null) {
			// `ThreadLocal` keeps the null returned by `initialValue`. Removing it forces `get` to
			// run the lookup again; without this, one failed lookup would leave the thread without
			// a transaction for good.
			threadTransaction.remove();
			transaction = threadTransaction.get();
		}
		return transaction;
	}
	
	public static BrariTroUserTransaction getTransaction(){
		return singleton;
	}
	
	@Override
	public void begin() throws NotSupportedException, SystemException {
		singleton.currentTransaction().begin();
	}

	@Override
	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException {
	    // beforeCompletion runs first; if a synchronization throws, the commit does not happen.
	    // If commit throws a rollback or heuristic exception, afterCompletion runs with the
	    // matching status.
	    beforeCompletion();
	    try {
	        singleton.currentTransaction().commit();
	    } catch (RollbackException e) {
	        afterCompletion(Status.STATUS_ROLLEDBACK);
	        throw e;
	    } catch (HeuristicRollbackException e) {
	        afterCompletion(Status.STATUS_ROLLEDBACK);
	        throw e;
	    } catch (HeuristicMixedException e) {
	        afterCompletion(Status.STATUS_UNKNOWN);
	        throw e;
	    }
	    afterCompletion(Status.STATUS_COMMITTED);
	}

	@Override
	public int getStatus() throws SystemException {
		UserTransaction transaction = singleton.currentTransaction();
		return transaction != null ? transaction.getStatus() : Status.STATUS_NO_TRANSACTION;
	}

	@Override
	public void rollback() throws IllegalStateException, SecurityException, SystemException {
		// `afterCompletion` runs only when the rollback returns normally. `beforeCompletion` is
		// never invoked on this path.
		singleton.currentTransaction().rollback();
		afterCompletion(Status.STATUS_ROLLEDBACK);
	}

	@Override
	public void setRollbackOnly() throws IllegalStateException, SystemException {
		singleton.currentTransaction().setRollbackOnly();
	}

	@Override
	public void setTransactionTimeout(int seconds) throws SystemException {
		singleton.currentTransaction().setTransactionTimeout(seconds);
	}

	@Override
	public void registerSynchronization(Synchronization sync) throws IllegalStateException, SystemException, RollbackException {
		// This adds to the shared list regardless of whether a transaction is active; nothing in
		// this class ever removes an entry.
		transactionSynchronizations.add(sync);
	}

	private void beforeCompletion() {
	    for (Synchronization sync : transactionSynchronizations) {
            sync.beforeCompletion();
        }
    }
	
	private void afterCompletion(int status) {
	    for (Synchronization sync : transactionSynchronizations) {
            sync.afterCompletion(status);
        }
    }
	
	@Override
	public Object getTransactionId() {
		UserTransaction transaction = singleton.currentTransaction();
		// The propagation context is returned only for JBoss's `ClientUserTransaction`. Any other
		// implementation, or a failed lookup that yields null, gives null.
		if (transaction instanceof ClientUserTransaction) {
			return ((org.jboss.tm.usertx.client.ClientUserTransaction)transaction).getTransactionPropagationContext();
		}
		else {
			return null;
		}
	}
	
	public static boolean inTransaction() throws SystemException{
		// Only STATUS_ACTIVE counts, so a transaction marked rollback-only, or one that is
		// committing, reports false.
		return getTransaction().getStatus() == Status.STATUS_ACTIVE;
	}
}
