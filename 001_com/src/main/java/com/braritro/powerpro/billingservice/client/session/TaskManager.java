/*
 * Remote EJB component interface handed out by TaskManagerHome.create(), working on tasks and
 * operations identified by Integer ids. Configuration travels as OperationConfigurationDTO
 * objects, and results come back as OperationPerformMessenger or IMessenger values. Every method
 * also throws PowerProException and RemoteException.
 */
package com.braritro.powerpro.billingservice.client.session;

import com.braritro.powerpro.billingservice.client.OperationPerformMessenger;
import com.braritro.powerpro.billingservice.client.dto.ContractRowDTO;
import com.braritro.powerpro.billingservice.client.dto.OperationConfigurationDTO;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.servicebase.client.IMessenger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.EJBObject;

public interface TaskManager extends EJBObject {
	public com.braritro.powerpro.billingservice.client.OperationPerformMessenger operationFinished(Integer operationId) throws PowerProException, RemoteException;

	public Collection<OperationConfigurationDTO> getNotConfiguredOperations(Integer taskId, boolean onlyStrictly)
			throws PowerProException, RemoteException;

	/**
	 * Adds a fillConfig flag to the two-argument overload above; both take one task id and return
	 * a collection of OperationConfigurationDTO.
	 */
	public Collection<OperationConfigurationDTO> getNotConfiguredOperations(Integer taskId, boolean onlyStrictly,
			boolean fillConfig) throws PowerProException, RemoteException;

	/**
	 * This method and the next both take a task id and a concrete ArrayList rather than a List, so
	 * callers must pass that type; each returns an IMessenger.
	 */
	public IMessenger configureOperations(Integer taskId, ArrayList<OperationConfigurationDTO> operationDTOs) throws PowerProException, RemoteException;
	public IMessenger checkOperationsConfiguration(Integer taskId,
			ArrayList<OperationConfigurationDTO> configurations) throws PowerProException, RemoteException;
	public com.braritro.powerpro.billingservice.client.OperationPerformMessenger repeatLastTask(Integer contractRowId) throws PowerProException, RemoteException;
	/**
	 * The operator id here is a primitive long and cannot be null; the one-argument overload above
	 * takes no operator id at all.
	 */
	public com.braritro.powerpro.billingservice.client.OperationPerformMessenger repeatLastTask(Integer contractRowId, long taskOpertorId) throws PowerProException, RemoteException;

	/**
	 * Takes a task id, an operation id and a name string together and returns a single
	 * OperationConfigurationDTO.
	 */
	public OperationConfigurationDTO getOperationConfiguration(Integer taskId, Integer operationId, String opName)
			throws PowerProException, RemoteException;
	/**
	 * Returns nothing; code is a boxed Integer sent along with the row.
	 */
	public void performUITask(ContractRowDTO contractRow, Integer code) throws PowerProException, RemoteException;
}
