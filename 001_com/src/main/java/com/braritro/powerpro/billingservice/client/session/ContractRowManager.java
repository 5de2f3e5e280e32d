/*
 * Remote EJB component interface for contract rows, handed out by ContractRowManagerHome.create().
 * Every method throws both PowerProException and RemoteException, so callers must handle a domain
 * failure as well as a transport failure. Arguments and results cross the remote boundary, so the
 * DTOs, lists and messengers used here travel through RMI serialization. Many of the row-changing
 * calls take a Long task operator id and report their outcome as an OperationPerformMessenger
 * rather than returning a changed row.
 */
package com.braritro.powerpro.billingservice.client.session;

import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.powerpro.billingservice.client.OperationPerformMessenger;
import com.braritro.powerpro.billingservice.client.dto.ContractRowDTO;
import com.braritro.powerpro.billingservice.client.dto.RowDependencyDTO;
import com.braritro.powerpro.billingservice.client.dto.RowStateDTO;
import com.braritro.powerpro.billingservice.client.dto.UpgradeServiceRowDTO;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.crm.client.dto.AreaDTO;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;

import javax.ejb.EJBObject;

public interface ContractRowManager extends EJBObject {	
	/**
	 * Returns an OperationPerformMessenger rather than a row, unlike modifyContractRow below,
	 * which takes no operator id and returns a ContractRowDTO.
	 */
	public com.braritro.powerpro.billingservice.client.OperationPerformMessenger createContractRow(ContractRowDTO contractRowDTO, Long taskOperatorId) throws PowerProException, RemoteException;
	public ContractRowDTO modifyContractRow(ContractRowDTO contractRowDTO) throws PowerProException, RemoteException;
	public com.braritro.powerpro.billingservice.client.OperationPerformMessenger abortTask(Integer contractRowId, Long taskOperatorId) throws PowerProException, RemoteException;
	public com.braritro.powerpro.billingservice.client.OperationPerformMessenger suspendSubscribtion(ContractRowDTO contractRowDTO, Long taskOperatorId) throws PowerProException, RemoteException;
	public com.braritro.powerpro.billingservice.client.OperationPerformMessenger suspendSubscriptionForced(ContractRowDTO contractRowDTO, Long taskOperatorId) throws PowerProException, RemoteException;
	public com.braritro.powerpro.billingservice.client.OperationPerformMessenger resumeSubscription(ContractRowDTO contractRowDTO, Long taskOperatorId) throws PowerProException, RemoteException;
	public com.braritro.powerpro.billingservice.client.OperationPerformMessenger resumeSubscriptionAfterForced(ContractRowDTO contractRowDTO, Long taskOperatorId) throws PowerProException, RemoteException;
	public com.braritro.powerpro.billingservice.client.OperationPerformMessenger stopSubscription(ContractRowDTO contractRowDTO, Long taskOperatorId) throws PowerProException, RemoteException;
	/**
	 * Unlike the other row operations that return a messenger, this one takes no task operator id,
	 * only the row id and a template id.
	 */
	public com.braritro.powerpro.billingservice.client.OperationPerformMessenger createChildRow(Integer contractRowId,Integer contractRowTemplateId) throws PowerProException, RemoteException;

	public DTOSet<ContractRowDTO,Integer> getContractServices(Integer contractId) throws PowerProException, RemoteException;

	/**
	 * Returns nothing, so any failure reaches the caller only as PowerProException or
	 * RemoteException.
	 */
	public void rollbackLastStopTask(Integer contractRowId) throws PowerProException, RemoteException;
	public DTOList<AreaDTO,Integer> getClientAreas(Integer abonentId) throws PowerProException, RemoteException;
	public void upgradeClientService(List<Integer> tariffZones, ContractRowDTO rowToUpgrade, Long taskOperatorId) throws PowerProException, RemoteException;
	public void cancelServiceUpgrade(Integer clientId) throws PowerProException, RemoteException;
	/**
	 * Row and line ids here are Long, while registerRowStateLine below takes an Integer row id, so
	 * callers must convert between the two.
	 */
	public RowStateDTO modifyRowStateLine(Long rowId, Long lineId, Long userId) throws PowerProException, RemoteException;
	public RowStateDTO registerRowStateLine(Integer rowId, Long userId, Long oldLineId) throws PowerProException, RemoteException;
	/**
	 * areaId is a primitive int, so a null area cannot be passed; the answer comes back as a
	 * String.
	 */
	public String checkServiceDependsFor(Integer contractRowId, int areaId) throws PowerProException, RemoteException;
	
	public Collection<RowDependencyDTO> getDependantRows(Integer contractRowId) throws PowerProException, RemoteException;

	public DTOList<ContractRowDTO, Integer> getClientContractRows(Integer ClientId) throws PowerProException, RemoteException;

	public List<UpgradeServiceRowDTO> getContractUpgradedRows(Integer clientId, boolean all) throws PowerProException, RemoteException;
	public ContractRowDTO setContractRowNotes(ContractRowDTO rowDTO) throws PowerProException, RemoteException;
	/**
	 * date is a primitive long rather than a java.util.Date, so a value is always required.
	 */
	public DTOSet<ContractRowDTO, Integer> getActiveContractRowsForService(Integer serviceId, long date) throws PowerProException, RemoteException;
	/**
	 * The varargs params reach the server as an Object array, so each element must be serializable
	 * for the remote call to succeed.
	 */
	public DTOSet<ContractRowDTO,Integer> getRowsForSQL(String templ, Object... params) throws PowerProException, RemoteException;
	
	/**
	 * A final modifier on an interface parameter does not bind implementations. The overload below
	 * adds a primitive long disconnectBefore.
	 */
	public OperationPerformMessenger physicallyDisconnect(final ContractRowDTO rowFor, Long taskOperId) throws PowerProException, RemoteException;
	public OperationPerformMessenger physicallyDisconnect(final ContractRowDTO rowFor, Long taskOperId, long disconnectBefore) throws PowerProException, RemoteException;
}
