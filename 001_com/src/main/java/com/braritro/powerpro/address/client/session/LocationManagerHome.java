/*
 * EJB home interface: look it up under its JNDI name, then call create() to obtain a
 * LocationManager.
 */
package com.braritro.powerpro.address.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface LocationManagerHome extends EJBHome
{
	String	JNDI	= "LocationManager";

	LocationManager create() throws CreateException, RemoteException;

}
