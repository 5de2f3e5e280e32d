/*
 * EJB home interface whose create() hands out ServiceChangeManager remotes; its JNDI field is
 * implicitly static and final.
 */
package com.braritro.powerpro.billingservice.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ServiceChangeManagerHome extends EJBHome {
	public static String JNDI = "ServiceChangeManager";

	public ServiceChangeManager create()    throws CreateException,RemoteException;
}
