package com.braritro.framework.enterprise.client.session;

import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.framework.enterprise.client.dto.GroupDTO;

import java.rmi.RemoteException;
import java.util.Set;

import javax.ejb.EJBObject;

/* Session management to manipulate user's groups */
public interface GroupManager extends EJBObject {

    /* Persists new group in a system */
    public GroupDTO createGroup(GroupDTO groupDTO) throws BrariTroException, RemoteException;

    /* Modifies group details in a system */
    public GroupDTO modifyGroup(GroupDTO groupDTO) throws RemoteException, BrariTroException;

    /* Removes group from a system */
    public void removeGroup(GroupDTO groupDTO) throws RemoteException, BrariTroException;

    /* Gets all user's groups from a system */
    public Set<GroupDTO> getAllGroups() throws BrariTroException, RemoteException;
}
