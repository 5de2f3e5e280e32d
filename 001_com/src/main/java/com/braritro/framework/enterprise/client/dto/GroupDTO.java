/*
 * Group of roles: a required name, a description and two role sets, one for the roles the group
 * enables and one for those it disables, both owned by this group. BaseAccountDTO reads both sets
 * when it works out an account's effective roles. Setters report the old and new values to
 * setModified before storing.
 */
package com.braritro.framework.enterprise.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.framework.util.client.StringUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

@ServerLoader("GroupLoaderLocal")
public class GroupDTO extends HistoryDTO {
    private String name;
    private String description;
    private DTOSet<RoleDTO, Integer> groupEnabledRoles = new DTOSet<RoleDTO, Integer>(RoleDTO.class, this);
    private DTOSet<RoleDTO, Integer> groupDisabledRoles = new DTOSet<RoleDTO, Integer>(RoleDTO.class, this);

    public void setName(String str) throws PropertyVetoException {
        // An empty name throws PropertyVetoException with the old and proposed values, and the
        // stored name stays as it was.
        if (StringUtil.isEmpty(str)) {
            throw new PropertyVetoException("Group name is required field!", new PropertyChangeEvent(this, "name", this.name, str));
        } else {
            setModified(this.name, str, "name");
            this.name = str;
        }
    }

    public String getName() {
        return name;
    }

    public void setDescription(String str) {
        setModified(this.description, str, "description");
        this.description = str;
    }

    public String getDescription() {
        return description;
    }

    public DTOSet<RoleDTO, Integer> getGroupEnabledRoles() {
        return groupEnabledRoles;
    }

    public DTOSet<RoleDTO, Integer> getGroupDisabledRoles() {
        return groupDisabledRoles;
    }

    public String toString() {
        return name;
    }

}
