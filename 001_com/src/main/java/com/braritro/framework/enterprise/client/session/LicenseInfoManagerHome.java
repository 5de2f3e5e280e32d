/*
 * EJB home for LicenseInfoManager, found under the JNDI name; create returns a remote session,
 * throwing CreateException when creation fails.
 */
package com.braritro.framework.enterprise.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for LicenseInfoManager.
 */
public interface LicenseInfoManagerHome extends EJBHome {
    public static final String JNDI = "LicenseInfoManager";

    public LicenseInfoManager create() throws CreateException, RemoteException;
}
