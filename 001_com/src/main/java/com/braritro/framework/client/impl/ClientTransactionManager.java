/*
 * Exposes one shared BrariTroUserTransaction whose calls delegate to a UserTransaction looked up
 * per thread from the session manager's naming context under the name UserTransaction. Each thread
 * therefore drives its own transaction, while all threads share one list of Synchronization
 * callbacks. commit and rollback notify that list themselves around the delegated call.
 */
package com.braritro.framework.client.impl;

import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.logger.client.LogUtilClient;
import com.braritro.framework.logger.client.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.naming.Context;
import javax.rmi.PortableRemoteObject;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.jboss.tm.usertx.client.ClientUserTransaction;

public class ClientTransactionManager implements BrariTroUserTransaction {

    private static final Logger LOGGER = Logger.getLogger(ClientTransactionManager.class);

    /**
     * Created eagerly. The private constructor keeps it the only instance, so singleton and this
     * are always the same object.
     */
    private static ClientTransactionManager singleton = new ClientTransactionManager();

    /**
     * Created on the first get per thread. A failed lookup is logged and retried on the next call;
     * while it keeps failing, calls other than getStatus and getTransactionId throw NullPointerException.
     */
    private ThreadLocal<UserTransaction> threadTransaction = new ThreadLocal<UserTransaction>() {
        // PortableRemoteObject.narrow lets the looked-up object be an RMI-IIOP stub as well as a
        // plain implementation of the interface.
        @Override
        protected UserTransaction initialValue() {
            try {
                Context ctx = ClientApplication.getSessionManager().getNamingContext();
                return (UserTransaction) PortableRemoteObject.narrow(
                        ctx.lookup("UserTransaction"),
                        UserTransaction.class);
            } catch (Throwable th) {
                LogUtilClient.error(LOGGER, "Unable to lookup UserTransaction",
                        th);
            }
            return null;
        }
    };

    /**
     * Shared by every thread and never emptied here, so a synchronization registered once is
     * notified on every later commit or rollback from any thread. Copy-on-write lets registration
     * on one thread run while another iterates, each walk seeing a snapshot.
     */
    private List<Synchronization> transactionSynchronizations = new CopyOnWriteArrayList<Synchronization>();

    /**
     * Removing the null entry is what makes the next get run initialValue again; without it, get
     * would keep returning the cached null.
     */
    private UserTransaction currentTransaction() {
        UserTransaction transaction = threadTransaction.get();
        if (transaction == null) {
            threadTransaction.remove();
            transaction = threadTransaction.get();
        }
        return transaction;
    }

    private ClientTransactionManager() {
        //disable instantiation
    }

    /**
     * Gets transaction instance for current thread
     */
    public static BrariTroUserTransaction getTransaction() {
        return singleton;
    }

    @Override
    public void begin() throws NotSupportedException, SystemException {
        singleton.currentTransaction().begin();
    }

    @Override
    public void commit()
            throws RollbackException,
            HeuristicMixedException,
            HeuristicRollbackException,
            SecurityException,
            IllegalStateException,
            SystemException {
        // Synchronizations see beforeCompletion before the commit. If commit throws a rollback
        // or heuristic exception, afterCompletion is called with the matching status.
        beforeCompletion();
        try {
            singleton.currentTransaction().commit();
        } catch (RollbackException e) {
            afterCompletion(javax.transaction.Status.STATUS_ROLLEDBACK);
            throw e;
        } catch (HeuristicRollbackException e) {
            afterCompletion(javax.transaction.Status.STATUS_ROLLEDBACK);
            throw e;
        } catch (HeuristicMixedException e) {
            afterCompletion(javax.transaction.Status.STATUS_UNKNOWN);
            throw e;
        }
        // Reached only when the delegated commit returned normally. SystemException,
        // SecurityException and IllegalStateException propagate without any afterCompletion call.
        afterCompletion(javax.transaction.Status.STATUS_COMMITTED);
    }

    @Override
    public int getStatus() throws SystemException {
        UserTransaction transaction = singleton.currentTransaction();
        // Without a looked-up transaction the status is reported as no transaction instead of
        // failing. OperationAdapter.beginTransaction compares against exactly that value before it
        // begins.
        return transaction != null ? transaction.getStatus() : javax.transaction.Status.STATUS_NO_TRANSACTION;
    }

    @Override
    public void rollback() throws IllegalStateException, SecurityException,
            SystemException {
        // afterCompletion runs only if the delegated rollback returns normally, and
        // beforeCompletion is never called for a rollback.
        singleton.currentTransaction().rollback();
        afterCompletion(javax.transaction.Status.STATUS_ROLLEDBACK);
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
    public void registerSynchronization(Synchronization sync)
            throws IllegalStateException, SystemException, RollbackException {
        // The current transaction state is not consulted and duplicates are kept, so the same
        // object added twice is notified twice.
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
        // Only the JBoss client implementation exposes a propagation context; any other
        // implementation, or a failed lookup, yields null.
        if (transaction instanceof ClientUserTransaction) {
            return ((ClientUserTransaction) transaction).getTransactionPropagationContext();
        }
        return null;
    }

    /**
     * Returns <code>true</code> if current transaction manager in transaction
     *
     * @throws SystemException
     */
    public static boolean inTransaction() throws SystemException {
        // Only STATUS_ACTIVE counts, so a transaction that is marked rollback-only or is already
        // completing reports false.
        return getTransaction().getStatus() == javax.transaction.Status.STATUS_ACTIVE;
    }
}
