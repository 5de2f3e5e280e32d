/*
 * EJB home interface whose create() hands out TaskManager remotes; its JNDI field is implicitly
 * static and final.
 */
package com.braritro.powerpro.billingservice.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TaskManagerHome extends EJBHome {
    public static String JNDI = "TaskManager";

    public TaskManager create() throws CreateException, RemoteException;
}
