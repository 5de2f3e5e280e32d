/*
 * Home interface for Docsis11Manager: the JNDI constant holds the lookup name, and create()
 * returns a remote reference.
 */
package com.braritro.powerpro.cablemodem.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface Docsis11ManagerHome extends EJBHome {
    public static final String JNDI = "Docsis11Manager";

    public Docsis11Manager create() throws CreateException, RemoteException;
}
