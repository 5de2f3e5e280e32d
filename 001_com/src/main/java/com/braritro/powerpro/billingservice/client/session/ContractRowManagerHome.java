/*
 * EJB home interface whose create() hands out ContractRowManager remotes; its JNDI field is
 * implicitly static and final.
 */
package com.braritro.powerpro.billingservice.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ContractRowManagerHome extends EJBHome {
	public static String JNDI = "ContractRowManager";

	public ContractRowManager create() throws CreateException, RemoteException;
}
