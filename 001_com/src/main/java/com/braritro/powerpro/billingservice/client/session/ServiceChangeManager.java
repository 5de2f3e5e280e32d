/*
 * Remote EJB component interface handed out by ServiceChangeManagerHome.create(). Each method
 * throws PowerProException and RemoteException. Results range from plain booleans to IMessenger
 * reports and a map keyed by row.
 */
package com.braritro.powerpro.billingservice.client.session;

import com.braritro.framework.client.base.DTOList;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.billingservice.client.dto.ContractRowDTO;
import com.braritro.powerpro.billingservice.client.dto.ServiceChangeContractRowDTO;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.servicebase.client.IMessenger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;

import javax.ejb.EJBObject;

public interface ServiceChangeManager extends EJBObject {
	public boolean canServicesBeChangedFormal(Integer clientId, Integer oldServiceId, int[] newServiceIds) 
		throws com.braritro.powerpro.client.PowerProException, RemoteException;
	/**
	 * The raw ArrayList leaves element types unchecked at compile time, so callers must supply
	 * whatever element type the implementation casts to.
	 */
	public boolean canServicesBeChangedFormal(ArrayList clientIds, Integer oldServiceId, int[] newServiceIds) 
		throws com.braritro.powerpro.client.PowerProException, RemoteException;
	/**
	 * Differs from the overload above only in taking newServiceIds as one long instead of an int
	 * array, and it returns an IMessenger instead of a boolean.
	 */
	public IMessenger canServicesBeChangedFormal(ArrayList clientIds, Integer oldServiceId, long newServiceIds) 
		throws com.braritro.powerpro.client.PowerProException, RemoteException;
    public ServiceChangeContractRowDTO changeFormalyServiceForRows(ServiceChangeContractRowDTO serviceChangeContractRow, AddressDTO newAddress)
        throws com.braritro.powerpro.client.PowerProException, RemoteException;
    public IMessenger executeTasksFormallyForRows(ServiceChangeContractRowDTO serviceChangeContractRow)
        throws com.braritro.powerpro.client.PowerProException, RemoteException;
    /**
     * The result is keyed by ContractRowDTO, so looking a row up in it relies on that class's
     * equals and hashCode.
     */
    public Map<ContractRowDTO, IMessenger> removeContractRowOperationsFromQueue(DTOList<ContractRowDTO, Integer> contractRows, Long taskOperatorId)
    	throws PowerProException, RemoteException;
	/**
	 * Returns nothing and takes the area id as a boxed Integer, unlike the int areaId in
	 * ContractRowManager.checkServiceDependsFor.
	 */
	public void modifyDepRowsArea(Integer areaId, ContractRowDTO rowDTO) throws com.braritro.powerpro.client.PowerProException, RemoteException;

}
