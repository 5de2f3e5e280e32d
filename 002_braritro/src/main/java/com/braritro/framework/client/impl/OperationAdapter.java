package com.braritro.framework.client.impl;

import com.braritro.framework.client.annotation.FrameworkItem;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.KeyValueMap;
import com.braritro.framework.client.base.KeyValueParam;
import com.braritro.framework.client.base.Operation;
import com.braritro.framework.client.base.OperationListener;
import com.braritro.framework.client.base.OperationStatus;
import com.braritro.framework.client.base.PerformResult;
import com.braritro.framework.client.exception.PerformRollbackException;
import com.braritro.framework.logger.client.LogUtilClient;
import com.braritro.framework.util.client.TransactionHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

/**
 * Базовый класс операций
 * 
 */
@FrameworkItem(name = "no name", description = "Operation adapter description", version = "1.0")
public abstract class OperationAdapter implements Operation {
    /** Подписчики на события операции */
    private Set<OperationListener> operationListeners = new HashSet<OperationListener>();
    /** Подписчики на изменения свойств операции */
    private Set<PropertyChangeListener> propChangeListeners = new HashSet<PropertyChangeListener>();
    /** Входное значение операции */
    private Object inputValue;
    /** Создана ли транзакция во время выполнения операции */
    private boolean transactionStarted;
    /** Флаг изменения событий операции */
    private boolean eventsFlag = true;
    /** 
     * Атрибуты текущего вызова операции. Передаются через вызов {@link #perform(Object, KeyValueParam...)}
     * и доступны через {@link #getValue(String)} во время выполнения операции.
     */
    private KeyValueMap attributes;

    protected OperationAdapter() {
    }
    
    /** {@inheritDoc} */
    @Override
    public void addOperationListener(OperationListener listener) {
	operationListeners.add(listener);
    }
    
    /** {@inheritDoc} */
    @Override
    public void removeOperationListener(OperationListener listener) {
    	operationListeners.remove(listener);
    }
    
    /** {@inheritDoc} */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
	propChangeListeners.add(listener);
    }
    
    /** {@inheritDoc} */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
	propChangeListeners.remove(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void clearPropertyChangeListeners() {
	propChangeListeners.clear();
    }
    
    /** {@inheritDoc} */
    @Override
    public <T extends Operation> T getRealInstance(Class<T> cl) {
	// Always returns this, whatever class is passed. A wrong type fails with ClassCastException at
	// the caller.
	return (T)this;
    }
    
    /**
     * Оповестить о начале выполнения операции
     * @param value Входное значение операции
     * @param keyValueMap Параметры вызова
     * @return Результат выполнения или null.
     * @throws Exception
     */
    private Object operationInvoked_(Object value, KeyValueMap keyValueMap) throws Exception {
	// The subclass hook runs before the listeners. The first non-null result skips the remaining
	// listeners and replaces execute.
	Object result = operationInvoked(value, keyValueMap);
	if (result == null) {
	    // Listeners are kept in a HashSet, so the order of notification, and which listener wins,
	    // does not follow the order they were added.
	    for (OperationListener listener : operationListeners) {
		result = listener.operationInvoked(this, value, keyValueMap);
		if (result != null) {
		    break;
		}
	    }
	}
	return result;
    }
    
    /**
     * Вызов перед началом выполнения операции. Можно переопределить и 
     * прервать выполнение операции. Возвращаемое значение является результатом операции.
     * @param value
     * @param keyValueMap Параметры вызова
     * @throws Exception
     */
    protected Object operationInvoked(Object value, KeyValueMap keyValueMap) throws Exception {
	return null;
    }
    
    /**
     * Вызов после выполнения операции и до коммита транзакции.
     * @param performResult
     * @throws PerformRollbackException При вызове происходит rollback и в результате по цепочке
     * может быть изменено значение performResult<br>
     * Коммит не происходит (т.к. идет rollback), но выброс PerformRollbackException избавляет программиста 
     * от дополнительных условий проверок внутри.
     */
    protected void operationPerformed(PerformResult performResult) throws PerformRollbackException {
    }
    
    /**
     * Оповестить о выполнении операции
     * @param performResult Результат выполнения операции
     * @throws PerformRollbackException См. {@link #operationPerformed(PerformResult)}
     */
    private void operationPerformed_(PerformResult performResult) throws PerformRollbackException {
	// The subclass hook runs first. A PerformRollbackException from it or from any listener stops
	// the remaining listeners and causes a rollback.
	operationPerformed(performResult);
	for (OperationListener operationListener : operationListeners) {
	    operationListener.operationPerformed(this, performResult);
	}
    }
    
    /**
     * Вызов после выполнения операции 
     * <br><b>Не может умышленно прервать коммит транзакции</b><br><br>
     * @param performResult
     * @throws PerformRollbackException <b>Не</b> приводит к rollback<br>
     */
    protected void operationCompleted(PerformResult performResult) throws PerformRollbackException {
    }

    /**
     * Оповестить о выполнении операции. 
     * @param performResult Результат выполнения операции
     * @throws PerformRollbackException См. {@link #operationCompleted(PerformResult)}
     */
    private void operationCompleted_(PerformResult performResult) throws PerformRollbackException {
	// Called from the finally block of commitPerformTransaction, after commit or rollback. An
	// exception thrown here reaches perform_, which then calls operationPerformed again with an
	// empty result.
	operationCompleted(performResult);
	for (OperationListener operationListener : operationListeners) {
	    operationListener.operationCompleted(this, performResult);
	}
    }
    
    /**
     * Оповестить о создании транзакции
     */
    private void afterTransactionBegin_(Object value) throws PerformRollbackException {
	// The subclass hook gets no argument, while listeners receive the operation's input value.
	afterTransactionBegin();
	for (OperationListener operationListener : operationListeners) {
	    operationListener.afterTransactionBegin(this, value);
	}
    }

    /**
     * Вызов после создания транзакции
     */
    protected void afterTransactionBegin() throws PerformRollbackException {
    }
    
    /**
     * Оповестить о начале создания транзакции.
     * @param result Результат, получаемый операции performResult.getResult(). См. {@link PerformResult}.
     * @throws Exception
     */
    private void beforeTransactionBegin_(Object result) throws Exception {
	beforeTransactionBegin(result);
	for (OperationListener operationListener : operationListeners) {
	    operationListener.beforeTransactionBegin(this, result);
	}
    }

    /**
     * Вызов перед началом создания транзакции.
     * @param result Результат, получаемый операции performResult.getResult(). См. {@link PerformResult}.
     * @throws Exception
     */
    protected void beforeTransactionBegin(Object result) throws Exception {
    }
    
    /**
     * Вызов после коммита транзакции
     * @param result Результат, будет получаемый операции performResult.getResult(). См. {@link PerformResult}.
     * @throws Exception
     */
    protected Object afterTransactionCommit(Object result) throws Exception {
	return result;
    }
    
    /**
     * Оповестить о выполнении коммита транзакции
     * @param result Результат, будет получаемый операции performResult.getResult(). См. {@link PerformResult}.
     */
    private Object afterTransactionCommit_(Object result) {
	// An exception from the hook is only logged, because the transaction is already committed. The
	// unchanged result is kept.
	try {
	    result = afterTransactionCommit(result);
	} catch (Exception ex) {
	    LogUtilClient.error(LogUtilClient.getLogger(getClass()), "Error in afterCommit", ex);
	}
	// Listeners see the result returned by the hook. Their exceptions are not caught here.
	for (OperationListener operationListener : operationListeners) {
	    operationListener.afterTransactionCommit(this, result);
	}
	return result;
    }
    
    /**
     * Вызывается после выполнения операции для освобождения дополнительных ресурсов,
     * захваченных для выполнения операции.
     */
    @Override
    public void clean() {
    }

    /**
     * Ошибка при вызове операции
     * @param ex Генерируемое исключение
     */
    protected void exceptionThrown(Throwable ex) {
	ClientApplication.sessionManager().processException(ex);
    }
    
    /** {@inheritDoc} */
    @Override
    public PerformResult perform() {
	return perform(null);
    }

    /** {@inheritDoc} */
    @Override
    public PerformResult perform(Object value) {
	return perform_(value);
    }

    /**
     * Выполнение операции
     * @param value The input value of operation
     */
    private PerformResult perform_(Object value) {
	// These fields belong to the instance, so overlapping perform calls on the same instance
	// overwrite each other's state.
	inputValue = value;
	// Cleared so that only a transaction begun during this call is committed or rolled back.
	transactionStarted = false;
	PerformResult pr = null;
	try {
	    // attributes is null until the first call finishes, so a first perform(value) without
	    // params makes getValue return defaults.
	    Object result = operationInvoked_(value, attributes);
	    if (result == null) {
		// Set only on the execute path. A result supplied by operationInvoked keeps the flag's
		// current value.
		eventsFlag = true;
		result = execute(value);
	    }
	    pr = commitPerformTransaction(result);
	} catch (Throwable e){
	    //Throwable - so that the transaction is always rolled back
	    try {
		pr = PerformResult.performResult().build();
		//Exceptions in operationPerformed are only reported
		try {
		    // operationPerformed runs here even if clearEventsFlag was called. Its failures are
		    // reported but not rethrown, so the rollback below still runs.
		    operationPerformed_(pr);
		} catch (Throwable ex) {
		    exceptionThrown(ex);
		}
		// Rolls back only a transaction begun by beginTransaction during this call.
		rollbackTransaction();
		// A PerformRollbackException is a deliberate rollback and is not reported itself. Its
		// cause is reported below, outside the inner try.
		if (!(e instanceof PerformRollbackException) && e.getCause() != e) {
		    exceptionThrown(e);
		}
	    } catch (Throwable ex) {
		//Exception in exceptionThrown
		exceptionThrown(ex);
	    }
            if (e instanceof PerformRollbackException && e.getCause() != null) {
                exceptionThrown(e.getCause());
            }
	    // Failures are never rethrown. The caller gets the result built in this block.
	    return pr;
	} finally {
	    // Runs on every path, so getValue outside perform sees an empty map, and a later
	    // perform(value) does not reuse earlier params.
	    attributes = new KeyValueMap();
	}
	return pr;
    }

    /**
     * Выполнение операции с аттрибутами.
     * @param value Входной параметр операции. Упаковка параметров в value - задача вызывающего.
     * @param param Аттрибуты
     * @return Результат выполнения операции
     */
    @Override
    public PerformResult perform(Object value, KeyValueParam ... param) {
	attributes = KeyValueMap.getValueMap(param);
	return perform_(value);
    }
    
    /**
     * Rollback transaction manually
     */
    protected void rollbackTransaction() {
	// The guard makes repeated calls harmless. Rollback goes through TransactionHelper, while
	// commit goes through ClientTransactionManager.
	if (transactionStarted) {
	    TransactionHelper.rollback();
	    transactionStarted = false;
	}
    }

    /**
     * Основная функция операции. Здесь выполняется действие операции и создается результат.
     * @param value Передается из {@link #perform(Object)}
     * @throws Exception Ошибка внутри операции
     * @return Результат операции. Любое возвращаемое ошибочной операцией значение должно равняться false.
     */
    protected abstract Object execute(Object value) throws Exception;
    
    /**
     * Создание транзакции. Транзакция создается по требованию (параметр require) или если есть подписчики на
     * операционные события (beforeTransactionBegin, afterTransactionBegin, operationPerformed, operationCompleted).
     * 
     * @param result - вовзращаемый операцией результат, в случае коммита транзакции, будет получен результат 
     * 				performResult.getResult(). См. {@link ClientTransactionManager}.
     * @param require - требуется ли создание транзакции
     */
    protected void beginTransaction(Object result, boolean require, int transactionTimeOut) throws Exception {
	// Calling beginTransaction re-enables operationPerformed, even if clearEventsFlag was called
	// earlier in execute.
	eventsFlag = true;
	// If require is false, a transaction is opened only when there are listeners. noListeners can
	// be overridden.
	if (!require && noListeners()) {
	    return;
	}
	// 6 - no active transaction
	if (ClientTransactionManager.getTransaction().getStatus() != 6) {
	    // An already active transaction is not begun again. transactionStarted stays false, so
	    // this operation neither commits nor rolls it back, and the begin hooks do not fire.
	    return;
	}
	// These hooks run before begin, so an exception here leaves no transaction open.
	beforeTransactionBegin_(result);
	// A negative timeout is clamped to 0. The two-argument overload always passes 0.
	ClientTransactionManager.getTransaction().setTransactionTimeout(Math.max(transactionTimeOut, 0));
	ClientTransactionManager.getTransaction().begin();
	// Set before the after-begin hooks, so a failure in them still leads to a rollback in
	// perform_.
	transactionStarted = true;
	afterTransactionBegin_(inputValue);
    }

    /**
     * Создание транзакции. Транзакция создается по требованию (параметр require) или если есть подписчики на
     * операционные события (beforeTransactionBegin, afterTransactionBegin, operationPerformed, operationCompleted).
     * 
     * @param result - результат, будет получен performResult.getResult(). См. {@link ClientTransactionManager}.  
     * @param require - требуется ли создание транзакции
     */
    protected void beginTransaction(Object result, boolean require) throws Exception {
	beginTransaction(result, require, 0);
    }
    
    /**
     * Есть да или нет подписчики на операционные события (beforeTransactionBegin,
     * afterTransactionBegin, operationPerformed, operationCompleted)
     * @return true если подписчиков нет
     */
    protected boolean noListeners() {
	return operationListeners.isEmpty();
    }

    /**
     * Коммит транзакции если она есть.
     */
    private PerformResult commitPerformTransaction(Object result) throws Exception {
	// Compared by reference: null and Boolean.FALSE mean unsuccessful, while Boolean.TRUE or any
	// other object means successful.
	PerformResult performResult = PerformResult.performResult().result(result).successful(result != null && result != Boolean.FALSE).build();
	try {
	    if (eventsFlag) {
		operationPerformed_(performResult);
	    }
	} catch (PerformRollbackException re) {
	    // A null result makes the finally block roll back, and operationCompleted then receives
	    // null.
	    performResult = null;//Transaction will be rollback in finally
            throw re;
	} catch (RuntimeException | Error unchecked) {
	    performResult = null;//Transaction will be rollback in finally
	    throw unchecked;
	} finally {
	    // Reset after every commit phase, so the next call has to set the flag again.
	    eventsFlag = false;
	    if (transactionStarted) {
		try {
		    // An unsuccessful result rolls back too, not only an exception.
		    if (performResult != null && performResult.isSuccessful()) {
			ClientTransactionManager.getTransaction().commit();
			// The after-commit hook may replace the result, so success is recomputed from the new
			// value.
			result = afterTransactionCommit_(result);
			performResult = PerformResult.performResult().result(result).successful(result != null && result != Boolean.FALSE).build();
		    } else {
			try {
			    // Rollback failures are swallowed so that operationCompleted still runs.
			    ClientTransactionManager.getTransaction().rollback();
			} catch (Exception ex) {
			    //ignore exceptions
			}
		    }
		} finally {
		    // Cleared even if commit throws, so rollbackTransaction in perform_ does not touch the
		    // transaction again.
		    transactionStarted = false;
		}
	    }
	    // Always runs, after commit or rollback, so it cannot undo a commit.
	    operationCompleted_(performResult);
	}
	return performResult;
    }
    
    /**
     * Сбросить флаг событий. Оповещение operationPerformed при завершении операции не отправляется.
     */
    protected void clearEventsFlag() {
	eventsFlag = false;
    }

    /**
     * Установить флаг событий. Оповещение operationPerformed при завершении операции отправляется.
     */
    protected void setEventsFlag() {
	eventsFlag = true;
    }
    
    /**
     * Получить аттрибут вызова. Работает только в ходе выполнения операции, вне - нет.
     * @param name - название
     * @return Значение аттрибута
     */
    @Override
    public <T> T getValue(String name)	{
	return getValue(name, null);
    }

    /**
     * Получить аттрибут вызова. Работает только в ходе выполнения операции, вне - нет.
     * @param name - название
     * @param defaultValue - значение по-умолчанию
     * @return Значение аттрибута или defaultValue
     */
    @Override
    public <T> T getValue(String name, T defaultValue) {
	if (attributes == null) {
	    return defaultValue;
	}
	// Without a default, any stored value is returned through an unchecked cast. With a default,
	// the stored value is returned only if its class is the same as, or a superclass of, the
	// default's class. Example: stored Integer with an Integer default returns the stored value;
	// with a Long default it returns the default.
	return attributes.containsKey(name) && (defaultValue == null || attributes.get(name).getClass().isAssignableFrom(defaultValue.getClass())) ? (T)attributes.get(name) : defaultValue;
    }
    
    /** {@inheritDoc} */
    @Override
    public void firePropertyChanged(String name, Object value, Object oldValue) {
	// Fires only when both the reference and equals differ. null to null, or two equal values,
	// fire nothing.
	boolean changed = (oldValue != value) && ((oldValue == null) || !oldValue.equals(value));
	if (changed) {
	    for (PropertyChangeListener propertyChangeListener : propChangeListeners) {
		propertyChangeListener.propertyChange(new PropertyChangeEvent(this, name, oldValue, value));
	    }
	}
    }

    /** {@inheritDoc} */
    @Override
    public OperationStatus initializeRequirements() {
	return OperationStatus.FULLY_INITIALIZED;
    }

    /** {@inheritDoc} */
    @Override
    public void finalizeInitialization(OperationStatus initializeState) {
    }

    /**
     * Входное значение операции, которым была исполнена текущая операция
     * @return
     */
    public Object getInputValue() {
	return inputValue;
    }
}
