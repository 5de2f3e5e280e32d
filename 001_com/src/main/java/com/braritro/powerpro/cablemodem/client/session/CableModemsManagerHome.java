/*
 * Home interface for the modem manager: the JNDI constant holds the lookup name, and create()
 * returns a remote CableModemsManager.
 */
package com.braritro.powerpro.cablemodem.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface CableModemsManagerHome extends EJBHome {
    public static final String JNDI = "CableModemsManager";

    public CableModemsManager create() throws CreateException, RemoteException;
}
