package com.braritro.framework.client.base;

import java.beans.PropertyChangeListener;

/**
 * initializeRequirements must be called before any perform overload, and clean when use is
 * finished, which closes connections opened during initialization. OperationListeners observe the
 * lifecycle of each perform; property listeners receive what firePropertyChanged sends.
 */
public interface Operation {

	/**
	 * Status codes returned by initializeRequirements and passed to finalizeInitialization.
	 * Compare against these names rather than literals; the values rise with the degree of
	 * initialization.
	 */
	public static final int NOT_INITIALIZED = 0;
	public static final int INITIALIZED = 1;
	public static final int FULLY_INITIALIZED = 2;

	/**
	 * Get initialization requirements for using this operation.
	 * initializeRequirements() must be called, before perform(), perform(Object) or
	 * perform (Object, KeyValueParam) execution.
	 * This call must establish all server connections, if they required.
	 * @return @NOT_INITIALIZED, @INITIALIZED definitions
	 */
	public int initializeRequirements();
	
	/**
	 * This method must be called after finishing of operation using. 
	 * It closes all network connections, established during initialization.
	 */
	public void clean();
	
	/**
	 * Reads the value from parameter map, with it's key.
	 * @param key value key for value getting.
	 * @return gets the value.
	 */
	public <T> T getValue(String key);
	
	/**
	 * Performs the operation, without any arguments.
	 * The initializeRequirements() must be called before execution of perform() method.
	 * @return the returned value, depends from an operation implementation realization.
	 */
	public PerformResult perform();

	/**
	 * Performs the operation with an arbitrary argument.
	 * The initializeRequirements() must be called before execution of perform(Object...) method.
	 * @param value the argument, which will be passed to an operation for processing
	 * 
	 * @return the returned value, depends from an operation implementation realization.
	 */
	public PerformResult perform(Object value);

	
	/**
	 * Performs the operation with an arbitrary argument.
	 * The initializeRequirements() must be called, before execution of perform(Object...) method.
	 * @param value the argument, which will be passed to an operation for processing
	 * 
	 * @param params the KeyValueParam instance, which contains a set of additional values
	 * which will passed to the operation
	 * @return the returned value, depends from an operation implementation realization.
	 */
	public PerformResult perform(Object value, KeyValueParam params);

	/**
	 * Adds operation's listener {@link OperationListener} for getting possibility to react on 
	 * operation's lifecycle(progress, finishing...).
	 * @param listener operation listener.
	 */
	public void addOperationListener(OperationListener listener);

	/**
	 * Removes operation's listener {@link OperationListener}.
	 * @param listener listener for removing.
	 */
	public void removeOperationListener(OperationListener listener);
	
	/**
	 * Adds operation's propertie's listener {@link PropertyChangeListener} for getting possibility to
	 * react on value's changes of any property.
	 * @param listener - operation's listener.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);
	
	/**
	 * Removes operation's propertie's listener {@link PropertyChangeListener} for getting possibility to
	 * react on value's changes of any property.
	 * @param listener - operation's listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);
	
	/**
	 * Remove all propertie's listeners {@link PropertyChangeListener} for getting possibility to
	 * react on value's changes of any property.
	 */
	public void clearPropertyChangeListeners();
	
	/**
	 * 
	 * @param propertyName property, that was changed
	 * @param oldValue previous value of property
	 * @param newValue current value of property
	 */
	public void firePropertyChanged(String propertyName, Object oldValue, Object newValue);
	
	/**
	 * @param status the initialization status
	 */
	public void finalizeInitialization(int status); 
	
	/**
	 * The Class argument fixes the return type, so callers receive the requested Operation subtype
	 * without a cast of their own.
	 */
	public <T extends Operation> T getRealInstance(Class<T> operation);
	
}
