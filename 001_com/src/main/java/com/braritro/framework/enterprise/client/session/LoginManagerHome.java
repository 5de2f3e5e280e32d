/*
 * EJB home for LoginManager; clients look it up by JNDI and call create for a remote session.
 */
package com.braritro.framework.enterprise.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for LoginManager.
 */
public interface LoginManagerHome extends EJBHome {
    public static final String JNDI = "LoginManager";

    public LoginManager create() throws CreateException, RemoteException;
}
