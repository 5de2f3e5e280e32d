/*
 * Holds the operation settings of an internet service: its network ranges, a set of active range
 * ids, a host limit, two service identifiers, an external provisioning flag, the service type and
 * a priority. The dynamic and reserved DHCP device classes are not plain fields. They are
 * properties registered in the constructor under the two key constants. Their id setters and
 * getters go through putObjectValue/getObjectValue, while getDynamicDHCPClass and
 * getReservedDHCPClass read them through getPropertyValue under the same key. Every scalar setter
 * hands the old and new value to setModified before it assigns the field.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.BaseDTO;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.internet.client.InetServiceType;

import java.io.IOException;
import java.util.HashSet;

public class InternetOperationMetaDTO extends BaseDTO {
	private static final long serialVersionUID = 1L;
	/**
	 * Key names shared by registerProperty, the id accessors and the class getters; all uses of
	 * one key must stay spelled the same or the getters read a different entry.
	 */
	private static final String RESERVED_D_H_C_P_CLASS = "reservedDHCPClass";
	private static final String DYNAMIC_D_H_C_P_CLASS = "dynamicDHCPClass";
	/**
	 * Created with this DTO passed as owner; validDhcpClasses below is created with only the
	 * element class.
	 */
	private DTOList<InetNetworkRangesDTO, Integer> networkRanges = new DTOList<InetNetworkRangesDTO, Integer>(InetNetworkRangesDTO.class, this);
	/**
	 * Starts empty and is handed out by reference from getActiveRanges, so callers that add ids
	 * change this instance's set.
	 */
	private HashSet<Integer> activeRanges = new HashSet<Integer>();
	private int maxHostsPerService;
	private String serviceIdentifier;
	private String inactiveServiceIdentifier;
	private boolean externalProvisioning;
	
	private InetServiceType inetType;
	private int servicePrio;
    private DTOList<InetDHCPDeviceClassDTO, Integer> validDhcpClasses = new DTOList<InetDHCPDeviceClassDTO, Integer>(InetDHCPDeviceClassDTO.class);

    public InternetOperationMetaDTO() {
		// Both properties are registered here, before any id setter or class getter can use their
		// keys.
		registerProperty(InetDHCPDeviceClassDTO.class, DYNAMIC_D_H_C_P_CLASS, false);
		registerProperty(InetDHCPDeviceClassDTO.class, RESERVED_D_H_C_P_CLASS, false);
	}
    
    /**
     * Builds the copy with createCopy from the base class and casts it back; callers must handle
     * the declared ClassNotFoundException and IOException.
     */
    public InternetOperationMetaDTO copy() throws ClassNotFoundException, IOException {
    	return (InternetOperationMetaDTO) createCopy(this);
    }
    
    public HashSet getActiveRanges() {
		return activeRanges;
	}

    public InetDHCPDeviceClassDTO getDynamicDHCPClass() throws DTOFindException {
    	return (InetDHCPDeviceClassDTO) getPropertyValue(DYNAMIC_D_H_C_P_CLASS);
    }
    
    /**
     * Returns only the stored id under the dynamic key, without looking up the class object
     * itself.
     */
    public Integer getDynamicDhcpClassId() {
    	return (Integer) getObjectValue(DYNAMIC_D_H_C_P_CLASS);
    }
    
    public String getInactiveServiceIdentifier() {
		return inactiveServiceIdentifier;
	}
    
    public InetServiceType getInetType() {
		return inetType;
	}
    
    public int getMaxHostsPerService() {
		return maxHostsPerService;
	}
    
    public DTOList<InetNetworkRangesDTO, Integer> getNetworkRanges() {
		return networkRanges;
	}

    public InetDHCPDeviceClassDTO getReservedDHCPClass() throws DTOFindException {
    	return (InetDHCPDeviceClassDTO) getPropertyValue(RESERVED_D_H_C_P_CLASS);
    }
    
    public Integer getReservedDhcpClassId() {
    	return (Integer) getObjectValue(RESERVED_D_H_C_P_CLASS);
    }
    
    public String getServiceIdentifier() {
		return serviceIdentifier;
	}

    public int getServicePrio() {
		return servicePrio;
	}

    public DTOList getValidDhcpClasses() {
        return validDhcpClasses;
    }

    public boolean isExternalProvisioning() {
		return externalProvisioning;
	}

    /**
     * Writes just the id under the dynamic key; getDynamicDHCPClass reads the class through that
     * same key.
     */
    public void setDynamicDhcpClassId(Integer dynamicDhcpClassId) {
    	putObjectValue(DYNAMIC_D_H_C_P_CLASS, dynamicDhcpClassId);
    }
    
    public void setExternalProvisioning(boolean externalProvisioning) {
    	// Called before the assignment so setModified still sees the previous value; the other
    	// setters keep the same order.
    	setModified(this.externalProvisioning, externalProvisioning);
    	this.externalProvisioning = externalProvisioning;
    }
    
	public void setInactiveServiceIdentifier(String inactiveServiceIdentifier) {
    	setModified(this.inactiveServiceIdentifier, inactiveServiceIdentifier);
    	this.inactiveServiceIdentifier = inactiveServiceIdentifier;
    }
    
    public void setInetType(InetServiceType inetType) {
    	setModified(this.inetType, inetType);
    	this.inetType = inetType;
    }
    
    public void setMaxHostsPerService(int maxHostsPerService) {
    	setModified(this.maxHostsPerService, maxHostsPerService);
    	this.maxHostsPerService = maxHostsPerService;
    }
    
    /**
     * Mirrors setDynamicDhcpClassId for the reserved key.
     */
    public void setReservedDhcpClassId(Integer reservedDhcpClassId) {
    	putObjectValue(RESERVED_D_H_C_P_CLASS, reservedDhcpClassId);
    }
    
    public void setServiceIdentifier(String serviceIdentifier) {
    	setModified(this.serviceIdentifier, serviceIdentifier);
		this.serviceIdentifier = serviceIdentifier;
	}
    
	public void setServicePrio(int servicePrio) {
    	setModified(this.servicePrio, servicePrio);
		this.servicePrio = servicePrio;
	}
}
