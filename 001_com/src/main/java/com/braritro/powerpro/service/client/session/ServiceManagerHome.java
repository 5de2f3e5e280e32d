/*
 * EJB home interface whose create method returns a ServiceManager remote reference, looked up
 * under the JNDI name ServiceManager.
 */
package com.braritro.powerpro.service.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ServiceManagerHome extends EJBHome {
    public static final String JNDI = "ServiceManager";

    public ServiceManager create() throws CreateException, RemoteException;
}
