/*
 * EJB home for AreaManager: create returns its remote interface, and JNDI holds the name string
 * for it.
 */
package com.braritro.powerpro.crm.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AreaManagerHome extends EJBHome {
  String JNDI = "AreaManager";

  AreaManager create() throws CreateException, RemoteException;

}
