/*
 * EJB home for GroupManager; look it up under JNDI, then call create to obtain a remote session.
 */
package com.braritro.framework.enterprise.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for GroupManager.
 */
public interface GroupManagerHome extends EJBHome {
    public static final String JNDI = "GroupManager";

    public GroupManager create() throws CreateException, RemoteException;
}
