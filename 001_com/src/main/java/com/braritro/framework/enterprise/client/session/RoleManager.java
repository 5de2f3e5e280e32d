package com.braritro.framework.enterprise.client.session;

import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.framework.enterprise.client.dto.RoleDTO;

import java.rmi.RemoteException;
import java.util.Set;

import javax.ejb.EJBObject;

/* Session management to manipulate roles of users */
public interface RoleManager extends EJBObject {
    /* Gets all roles from system */
    public Set<RoleDTO> getAllRoles() throws BrariTroException, RemoteException;

    /**
     * Returns the saved role; callers should continue with the returned object.
     */
    public RoleDTO modifyRole(RoleDTO roleDTO) throws RemoteException, BrariTroException;
}
