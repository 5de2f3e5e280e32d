/*
 * Declares the remote EJB business interface for contracts. It looks up a contract or its client
 * by number or id, checks whether a number exists, generates contract numbers, creates and
 * modifies contracts, assigns an owner client, and lists contracts for one or several clients.
 */
package com.braritro.powerpro.crm.client.session;

import com.braritro.framework.client.base.DTOSet;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.crm.client.dto.ClientDto;
import com.braritro.powerpro.crm.client.dto.ContractDTO;

import java.rmi.RemoteException;
import java.util.Set;

import javax.ejb.EJBObject;

public interface ContractsManager extends EJBObject {

  ClientDto findClientByContract(String contractNumber) throws PowerProException, RemoteException;

  boolean isContractNumberExist(String contractNumber) throws PowerProException, RemoteException;

  /**
   * Takes an increment, a start value and two separator strings and returns the generated number
   * as a String.
   */
  String generateContractNumber(int increment, int start, String separatorBefore, String separatorAfter) throws PowerProException, RemoteException;

  ContractDTO setContractOwner(ContractDTO contract, Integer clientId) throws PowerProException, RemoteException;

  ContractDTO modifyContract(ContractDTO dto) throws PowerProException, RemoteException;

  ContractDTO findContractById(Integer id) throws PowerProException, RemoteException;

  ContractDTO findContractByNumber(String number) throws PowerProException, RemoteException;

  ContractDTO createContract(ContractDTO dto) throws PowerProException, RemoteException;

  /**
   * Overloaded for one client id or for a raw Set of ids; both return contracts in a DTOSet keyed
   * by Integer.
   */
  DTOSet<ContractDTO, Integer> getClientContracts(Integer clientId) throws PowerProException, RemoteException;

  DTOSet<ContractDTO, Integer> getClientContracts(Set clientIds) throws PowerProException, RemoteException;
}
