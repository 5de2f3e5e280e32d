/*
 * Base for operations. In perform, operationInvoked and then the listeners may supply a result;
 * otherwise doOperation computes it. commitPerformTransaction then reports the result, commits or
 * rolls back any transaction opened through beginTransaction, and signals completion. Each stage
 * pairs a protected hook for subclasses with a private wrapper that calls the hook before
 * notifying the OperationListeners. Per-call state lives in fields that perform and
 * commitPerformTransaction reset on each call: the input value, the parameter attributes,
 * transactionStarted and eventsFlag.
 */
package com.braritro.framework.client.impl;

import com.braritro.framework.client.annotation.FrameworkItem;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.KeyValueParam;
import com.braritro.framework.client.base.Operation;
import com.braritro.framework.client.base.OperationListener;
import com.braritro.framework.client.base.PerformResult;
import com.braritro.framework.client.exception.PerformRollbackException;
import com.braritro.framework.logger.client.LogUtilClient;
import com.braritro.framework.util.client.TransactionHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@FrameworkItem(name = "no name", description = "Operation adapter description", version = "1.0")
public abstract class OperationAdapter implements Operation {

    /**
     * A HashSet, so notification order is unspecified and adding the same listener twice has no
     * effect.
     */
    private Set<OperationListener> operationListeners =
        new HashSet<OperationListener>();

    private Set<PropertyChangeListener> propChangeListeners =
        new HashSet<PropertyChangeListener>();

    private Object inputValue;

    private boolean transactionStarted;

    protected OperationAdapter() {
    }

    @Override
    public void addOperationListener(OperationListener listener) {
        operationListeners.add(listener);
    }

    @Override
    public void removeOperationListener(OperationListener listener) {
        operationListeners.remove(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propChangeListeners.add(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propChangeListeners.remove(listener);
    }

    @Override
    public void clearPropertyChangeListeners() {
        propChangeListeners.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends Operation> T getRealInstance(Class<T> cl) {
        // The cast to T is unchecked, so a class argument this instance does not match fails only
        // where the result is used.
        return (T) this;
    }

    /**
     * The subclass hook wins, and listeners are asked only when it returns null; the first
     * non-null listener result stops the loop. Any non-null result here makes perform skip
     * doOperation.
     */
    private Object operationInvoked_(Object value) throws Exception {
        Object result = operationInvoked(value);
        if (result == null) {
            for (OperationListener listener : operationListeners) {
                result = listener.operationInvoked(this, value);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    protected Object operationInvoked(Object value) throws Exception {
        return null;
    }

    /**
     * Invoked after the operation is performed, before the listeners are notified.
     *
     * @param performResult
     */
    protected void operationPerformed(PerformResult performResult) throws PerformRollbackException {

    }

    /**
     * Calls {@link #operationPerformed(com.braritro.framework.client.base.PerformResult)} and then notifies the listeners,
     * before the transaction is committed.
     *
     * @param performResult
     * @throws PerformRollbackException
     */
    private void operationPerformed_(PerformResult performResult) throws PerformRollbackException {
        operationPerformed(performResult);
        for (OperationListener listener : operationListeners) {
            listener.operationPerformed(this, performResult);
        }
    }

    /**
     * Invoked after the transaction is committed or rolled back, before the listeners are notified.
     *
     * @param performResult
     * @throws PerformRollbackException
     */
    protected void operationCompleted(PerformResult performResult) throws PerformRollbackException {

    }

    /**
     * Calls {@link #operationCompleted(com.braritro.framework.client.base.PerformResult)} and then notifies the listeners.
     *
     * @param performResult
     * @throws PerformRollbackException
     */
    private void operationCompleted_(PerformResult performResult) throws PerformRollbackException {
        operationCompleted(performResult);
        for (OperationListener listener : operationListeners) {
            listener.operationCompleted(this, performResult);
        }
    }

    private void afterTransactionBegin_(Object value) throws PerformRollbackException {
        afterTransactionBegin();
        for (OperationListener listener : operationListeners) {
            listener.afterTransactionBegin(this, value);
        }
    }

    protected void afterTransactionBegin() throws PerformRollbackException {

    }

    private void beforeTransactionBegin_(Object result) throws Exception {
        beforeTransactionBegin(result);
        for (OperationListener listener : operationListeners) {
            listener.beforeTransactionBegin(this, result);
        }
    }

    protected void beforeTransactionBegin(Object result) throws Exception {

    }

    /**
     * Invoked after the transaction is committed, before the listeners are notified.<br>
     * Exceptions thrown from this method are only logged.
     */
    protected Object afterTransactionCommit(Object result) throws Exception {
        return result;
    }

    /**
     * Exceptions from the hook are logged and the incoming result is kept. Listeners then receive
     * that result, and exceptions they throw are not caught here.
     */
    private Object afterTransactionCommit_(Object result) {
        try {
            result = afterTransactionCommit(result);
        } catch (Exception ex) {
            LogUtilClient.error(LogUtilClient.getLogger(getClass()), "Error in afterCommit", ex);
        }
        for (OperationListener listener : operationListeners) {
            listener.afterTransactionCommit(this, result);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clean() {

    }

    /**
     * Every failure caught in perform ends up here and is passed to the session manager.
     */
    protected void exceptionThrown(Throwable ex) {
        ClientApplication.getSessionManager().processException(ex);
    }

    @Override
    public PerformResult perform() {
        return perform(null);
    }

    @Override
    public PerformResult perform(Object value) {
        return perform(value, null);
    }

    @Override
    public PerformResult perform(Object value, KeyValueParam param) {
        // Reset first so values from an earlier perform do not carry over; a null param leaves
        // attributes null.
        this.inputValue = value;
        this.attributes = param != null ? param.getValueMap() : null;
        this.transactionStarted = false;

        PerformResult pr = null;

        try {
            Object result = operationInvoked_(value);

            // eventsFlag is forced on only for the doOperation path. A result supplied by
            // operationInvoked keeps the flag's current value, which is false after any earlier
            // perform.
            if (result == null) {
                eventsFlag = true;
                result = doOperation(value);
            }
            pr = commitPerformTransaction(result);

        } catch (Throwable e) {
            // Failure path: operationPerformed hooks get an unsuccessful result with a null value,
            // and any transaction this instance began is rolled back. The exception is then
            // reported, except a PerformRollbackException, whose cause is reported instead.
            // Failures inside this handling are reported too, and the unsuccessful result is
            // returned.
            try {
                pr = new PerformResult(null, false);
                try {
                    operationPerformed_(pr);
                } catch (Throwable ex) {
                    exceptionThrown(ex);
                }
                // No-op when commitPerformTransaction has already finished the transaction,
                // because it clears transactionStarted.
                rollbackTransaction();
                if (!(e instanceof PerformRollbackException) && e.getCause() != e) {
                    exceptionThrown(e);
                }
            } catch (Throwable ex) {
                exceptionThrown(ex);
            }

            if (e instanceof PerformRollbackException && e.getCause() != e) {
                exceptionThrown(e.getCause());
            }
        }
        return pr;
    }

    /**
     * Rolls back only a transaction this instance began; an outer one found by beginTransaction is
     * left alone.
     */
    protected void rollbackTransaction() {
        if (transactionStarted) {
            TransactionHelper.rollback();
            transactionStarted = false;
        }
    }

    /**
     * Real operation implementation<br>
     * <ul>
     * <li>Implementations should return correct result, NULL for negative result
     * </ul>
     *
     * @param value Args object passed to perform method
     * @return Operation result.
     * @throws Exception
     */
    protected abstract Object doOperation(Object value) throws Exception;

    /**
     * Starts a client transaction only if one is required or listeners exist, and only when the
     * thread has none yet. The before-begin hooks then run, and the timeout is set, with 0 (the
     * JTA default) for any non-positive value. The transaction begins, and the after-begin hooks
     * receive the perform input. If a transaction is already active nothing starts and
     * transactionStarted stays false, so commit and rollback are left to its owner.
     */
    protected void beginTransaction(Object result, boolean require, int transactionTimeOut) throws Exception {
        eventsFlag = true;

        if (!require && noListeners()) {
            return;
        }

        if (ClientTransactionManager.getTransaction().getStatus() == javax.transaction.Status.STATUS_NO_TRANSACTION) {

            beforeTransactionBegin_(result);

            if (transactionTimeOut > 0) {
                ClientTransactionManager.getTransaction().setTransactionTimeout(transactionTimeOut);
            } else {
                ClientTransactionManager.getTransaction().setTransactionTimeout(0);
            }
            ClientTransactionManager.getTransaction().begin();

            transactionStarted = true;
            afterTransactionBegin_(inputValue);
        }
    }

    protected void beginTransaction(Object result, boolean require) throws Exception {
        beginTransaction(result, require, 0);
    }

    protected boolean noListeners() {
        return operationListeners.isEmpty();
    }

    private PerformResult commitPerformTransaction(Object result) throws Exception {
        // Success means non-null and not the Boolean.FALSE instance, compared by reference; for
        // example, a result of 0 counts as success.
        PerformResult performResult = new PerformResult(result, result != null && result != Boolean.FALSE);
        try {
            if (eventsFlag) {
                operationPerformed_(performResult);
            }
        } catch (PerformRollbackException re) {
            // A null result makes the finally block roll back instead of commit, and
            // operationCompleted then receives null; the exception still reaches perform's failure
            // path.
            performResult = null;
            throw re;
        } catch (RuntimeException | Error unchecked) {
            performResult = null;
            throw unchecked;
        } finally {
            // Cleared so the next perform starts with events off unless doOperation,
            // beginTransaction or setEventsFlag turn them on.
            eventsFlag = false;
            if (transactionStarted) {
                try {
                    if (performResult != null && performResult.isSuccessful()) {
                        // After a successful commit, afterTransactionCommit may replace the
                        // result, and success is recomputed from the new value.
                        ClientTransactionManager.getTransaction().commit();
                        result = afterTransactionCommit_(result);
                        performResult = new PerformResult(result, result != null && result != Boolean.FALSE);
                    } else {
                        try {
                            // Rollback errors are swallowed so the completion callbacks below
                            // still run.
                            ClientTransactionManager.getTransaction().rollback();
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                } finally {
                    transactionStarted = false;
                }
            }
            // Runs whether or not a transaction was started, and even when the performed hooks
            // threw.
            operationCompleted_(performResult);
        }
        return performResult;
    }

    /**
     * Gates the operationPerformed notification in commitPerformTransaction.
     */
    private boolean eventsFlag = true;

    protected void clearEventsFlag() {
        eventsFlag = false;
    }

    protected void setEventsFlag() {
        eventsFlag = true;
    }

    /**
     * Taken from the KeyValueParam of the current perform; when none was given, getValue returns
     * null for every name.
     */
    private Map<String, Object> attributes;

    @Override
    public <T> T getValue(String name) {
        return attributes == null ? null : (T) attributes.get(name);
    }

    @Override
    public void firePropertyChanged(String name, Object value, Object oldValue) {
        // Reference-equal values, including two nulls, and values equal by equals are not changes.
        // For example, old 5 and new 5 fire nothing, while old null and new 5 fire.
        boolean changed = oldValue != value
                && (oldValue == null || value == null || !oldValue.equals(value));

        if (changed) {
            for (PropertyChangeListener listener : propChangeListeners) {
                listener.propertyChange(new PropertyChangeEvent(this, name, oldValue, value));
            }
        }
    }

    /**
     * Reports state 2, so ClientModuleAdapter files the operation as fully initialized on its
     * first attempt.
     */
    @Override
    public int initializeRequirements() {
        // fully initialized
        return 2;
    }

    @Override
    public void finalizeInitialization(int initializeState) {
    }

    public Object getInputValue() {
        return inputValue;
    }

}
