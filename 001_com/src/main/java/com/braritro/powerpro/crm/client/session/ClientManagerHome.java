/*
 * EJB home for ClientManager: create returns its remote interface, and JNDI holds the name string
 * for it.
 */
package com.braritro.powerpro.crm.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ClientManagerHome extends EJBHome {
  String JNDI = "ClientManager";

  ClientManager create() throws CreateException, RemoteException;

}
