/*
 * EJB home for ModuleManager, looked up under JNDI; create returns a remote session or throws
 * CreateException.
 */
package com.braritro.framework.enterprise.client.session;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for ModuleManager.
 */
public interface ModuleManagerHome extends EJBHome {
  public static final String JNDI = "ModuleManager";

  public ModuleManager create() throws CreateException, RemoteException;
}
