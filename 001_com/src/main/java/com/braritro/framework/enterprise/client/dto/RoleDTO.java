/*
 * Role with a required name and a free-text description, both reported through setModified.
 */
package com.braritro.framework.enterprise.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.history.HistoryDTO;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

@ServerLoader("RoleLoaderLocal")
public class RoleDTO extends HistoryDTO {

    private String name;
    private String description;

    public void setName(String str) throws PropertyVetoException {
        // Null, empty and blank names are refused: "  " trims to length 0 and throws, leaving the
        // name unchanged.
        if (str != null && str.trim().length() != 0) {
            setModified(this.name, str, "name");
            this.name = str;
        } else {
            throw new PropertyVetoException("Role name is required field!", new PropertyChangeEvent(this, "name", this.name, str));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Declares PropertyVetoException but accepts any value, null included.
     */
    public void setDescription(String str) throws PropertyVetoException {
        setModified(this.description, str, "description");
        this.description = str;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null until a name is set.
     */
    public String toString() {
        return name;
    }
}
