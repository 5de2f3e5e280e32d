/*
 * Describes a service operation: name, description and JNDI name with change tracking, plus four
 * flags. getDisplayName and getDisplayDescription hand the stored name or description to
 * MessagesHelper.getDisplayName and pass on its reflection exceptions.
 */
package com.braritro.powerpro.servicebase.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.util.MessagesHelper;

import java.lang.reflect.InvocationTargetException;

public class ServiceOperationDTO extends IntegerIdDTO {
    private String name;
    private String description;
    private String jndiName;
    private boolean configurationOperation;
    private boolean fullOperation;
    private boolean withDefaultConfiguration;
    private boolean validOperation;

    public String getName() {
        return name;
    }

    public String getDisplayName() throws ClassNotFoundException, SecurityException, NoSuchMethodException, InvocationTargetException, IllegalArgumentException, IllegalAccessException {
        // Callers must catch or declare the six checked exceptions; getDisplayDescription uses the
        // same helper, so both behave alike.
        return MessagesHelper.getDisplayName(name);
    }

    public String getDisplayDescription() throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return MessagesHelper.getDisplayName(description);
    }

    public String getDescription() {
        return description;
    }

    public String getJndiName() {
        return jndiName;
    }

    public boolean isFullOperation() {
        return fullOperation;
    }

    public boolean isConfigurationOperation() {
        return configurationOperation;
    }

    public boolean isWithDefaultConfiguration() {
        return withDefaultConfiguration;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public void setDescription(String description) {
        // Change tracking sees the untruncated value, while the field keeps at most 256
        // characters. A null description is stored as null.
        setModified(this.description, description, "description");
        if (description != null && description.length() > 256) {
            // Example: a 300-character text keeps characters 0 through 255; exactly 256 characters
            // passes unchanged, since the test is strictly greater.
            description = description.substring(0, 256);
        }
        this.description = description;
    }

    public void setJndiName(String jndiName) {
        setModified(this.jndiName, jndiName, "jndiName");
        this.jndiName = jndiName;
    }

    /**
     * The four flag setters assign directly with no setModified call, so flag changes are not
     * passed to change tracking.
     */
    public void setFullOperation(boolean fullOperation) {
        this.fullOperation = fullOperation;
    }

    public void setConfigurationOperation(boolean configurationOperation) {
        this.configurationOperation = configurationOperation;
    }

    public void setWithDefaultConfiguration(boolean withDefaultConfiguration) {
        this.withDefaultConfiguration = withDefaultConfiguration;
    }

    /**
     * Returns the name field, null until setName is called.
     */
    public String toString() {
        return name;
    }

    public boolean isValidOperation() {
        return validOperation;
    }

    public void setValidOperation(boolean validOperation) {
        this.validOperation = validOperation;
    }
}
