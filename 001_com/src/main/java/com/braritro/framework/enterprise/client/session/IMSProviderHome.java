/*
 * EJB home for IMSProvider; its lookup name is JNDI, and create yields the remote session or fails
 * with CreateException.
 */
package com.braritro.framework.enterprise.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for IMSProvider.
 */
public interface IMSProviderHome extends EJBHome {
    public static final String JNDI = "IMSProvider";

    public IMSProvider create() throws CreateException, RemoteException;
}
