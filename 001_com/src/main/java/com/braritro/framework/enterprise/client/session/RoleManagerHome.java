/*
 * EJB home for RoleManager; look it up by the JNDI constant, then call create for a remote
 * session.
 */
package com.braritro.framework.enterprise.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for RoleManager.
 */
public interface RoleManagerHome extends EJBHome {
    public static final String JNDI = "RoleManager";

    public RoleManager create() throws CreateException, RemoteException;
}
