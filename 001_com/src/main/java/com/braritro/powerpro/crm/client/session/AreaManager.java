/*
 * Declares the remote EJB business interface for areas: creating, modifying and removing area
 * DTOs, listing all of them with or without hidden ones, and reading or replacing the areas tied
 * to an account.
 */
package com.braritro.powerpro.crm.client.session;

import com.braritro.framework.client.exception.ConcurrentModificationException;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.crm.client.dto.AreaDTO;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

public interface AreaManager extends EJBObject {
  AreaDTO createArea(AreaDTO dto) throws PowerProException, RemoteException, ConcurrentModificationException;

  AreaDTO modifyArea(AreaDTO dto) throws RemoteException, PowerProException, ConcurrentModificationException;

  void removeArea(AreaDTO dto) throws RemoteException, PowerProException;

  Set<AreaDTO> getAllAreas(boolean includeHidden) throws PowerProException, RemoteException;

  Collection<AreaDTO> getAccountAreas(Integer id) throws PowerProException, RemoteException;

  /**
   * Takes the whole collection for one account, unlike the single-area create, modify and remove
   * calls.
   */
  void setAccountAreas(Integer accountId, Collection<AreaDTO> areas) throws PowerProException, RemoteException;
}
