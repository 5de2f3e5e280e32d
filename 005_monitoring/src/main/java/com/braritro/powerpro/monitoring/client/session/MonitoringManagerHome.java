/*
 * EJB home interface whose create method yields a MonitoringManager remote; JNDI holds the name
 * string for it.
 */
package com.braritro.powerpro.monitoring.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface MonitoringManagerHome extends EJBHome {
    public final static String JNDI = "MonitoringManager";
    public MonitoringManager create()
            throws CreateException, RemoteException;
}
