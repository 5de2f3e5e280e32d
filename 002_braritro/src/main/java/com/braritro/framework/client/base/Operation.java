/*
 * Contract for a unit of work with an initialization status, named values read back through
 * getValue, and perform calls that take an optional input DTO and extra key-value parameters and
 * return a PerformResult. Listeners for the operation lifecycle and for property changes can be
 * attached.
 */
package com.braritro.framework.client.base;

import java.beans.PropertyChangeListener;

public interface Operation {

    OperationStatus initializeRequirements();

    void clean();

    <T> T getValue(String key);

    <T> T getValue(String key, T defaultValue);

    PerformResult perform();

    PerformResult perform(Object inputDto);

    PerformResult perform(Object inputDto, KeyValueParam... extra);

    void addOperationListener(OperationListener listener);

    void removeOperationListener(OperationListener listener);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void clearPropertyChangeListeners();

    void firePropertyChanged(String propertyName, Object oldValue, Object newValue);

    void finalizeInitialization(OperationStatus status);

    <T extends Operation> T getRealInstance(Class<T> bean);

}
