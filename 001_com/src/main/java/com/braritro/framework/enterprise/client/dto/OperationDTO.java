/*
 * Named operation with a class name, a description and a role set owned by this object, on an
 * IntegerIdDTO base. Each setter hands the old and new values to setModified before storing, and
 * the roles set is returned live for in-place edits.
 */
package com.braritro.framework.enterprise.client.dto;

import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.base.IntegerIdDTO;

public class OperationDTO extends IntegerIdDTO {
    /**
     * Unlike the role sets in accounts and groups, this set is built with a third argument of
     * true.
     */
    private DTOSet<RoleDTO, Integer> roles = new DTOSet<RoleDTO, Integer>(RoleDTO.class, this, true);
    private String name;
    private String className;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public void setClassName(String className) {
        setModified(this.className, className, "className");
        this.className = className;
    }

    public void setDescription(String description) {
        setModified(this.description, description, "description");
        this.description = description;
    }

    public DTOSet<RoleDTO, Integer> getRoles() {
        return roles;
    }

    public String getClassName() {
        return className;
    }

    public String getDescription() {
        return description;
    }
}
