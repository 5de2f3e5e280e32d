/*
 * EJB home for BaseAccountManager; JNDI holds its lookup name, and create returns a new remote
 * session or throws CreateException.
 */
package com.braritro.framework.enterprise.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for BaseAccountManager.
 */
public interface BaseAccountManagerHome extends EJBHome {
    public static final String JNDI = "BaseAccountManager";

    public BaseAccountManager create() throws CreateException, RemoteException;
}
