/*
 * Holds the per-service settings for internet operation: identifiers, type, priority, host limits,
 * network ranges, allowed device types and DHCP classes. Plain fields change through setters that
 * hand the old and new value to setModified before assigning. Three linked objects are registered
 * as properties in the constructor and kept by id: the dynamic DHCP class, the reserved DHCP class
 * and the default device type. For each of them, the *Id setter and getter store and read the raw
 * Integer under the property key, while the object getter resolves it through getPropertyValue.
 * isSupportDeviceType answers membership queries by device type class from a set it derives once
 * from validDeviceTypes.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.internet.client.InetServiceType;
import com.braritro.powerpro.network.client.dto.NetworkDeviceServiceMeta;
import com.braritro.powerpro.network.client.dto.NetworkDeviceTypeRegisterDTO;

import java.util.HashSet;
import java.util.Set;

public class InternetOperationMetaDTO extends NetworkDeviceServiceMeta {

    /**
     * Each key is used by the constructor's registerProperty call and by the matching id setter,
     * id getter and object getter, so all uses must stay the same string.
     */
    private final static String RESERVED_D_H_C_P_CLASS = "reservedDHCPClass";
    private final static String DYNAMIC_D_H_C_P_CLASS = "dynamicDHCPClass";
    private final static String DEFAULT_DEVICE_TYPE = "DEFAULT_DEVICE_TYPE";

    /**
     * Unlike validDeviceTypes and validDhcpClasses, this list is given the owning DTO in its
     * constructor.
     */
    private DTOList<InetNetworkRangesDTO, Integer> networkRanges = new DTOListImpl<InetNetworkRangesDTO, Integer>(InetNetworkRangesDTO.class, this);

    /**
     * Returned by reference from getActiveRanges with no setter, so callers fill it in place and
     * no setModified call is made for it.
     */
    private Set<Integer> activeRanges = new HashSet<Integer>();
    private int maxHostsPerService;
    private String serviceIdentifier;
    private String inactiveServiceIdentifier;

    private boolean externalProvisioning;
    private InetServiceType inetType;
    private int servicePrio;
    private Integer validHostTypeSet;
    /**
     * Source for the lookup set built by isSupportDeviceType.
     */
    private DTOList<NetworkDeviceTypeRegisterDTO, Integer> validDeviceTypes = new DTOListImpl<NetworkDeviceTypeRegisterDTO, Integer>(NetworkDeviceTypeRegisterDTO.class);
    private DTOList<InetDHCPDeviceClassDTO, Integer> validDhcpClasses = new DTOListImpl<InetDHCPDeviceClassDTO, Integer>(InetDHCPDeviceClassDTO.class);
    /**
     * Stays null until the first isSupportDeviceType call fills it.
     */
    private Set<String> validDeviceTypesSet;

    /**
     * Registers the three linked properties with their DTO types under the keys above, which the
     * id accessors and object getters below rely on.
     */
    public InternetOperationMetaDTO() {
        registerProperty(InetDHCPDeviceClassDTO.class, DYNAMIC_D_H_C_P_CLASS, false);
        registerProperty(InetDHCPDeviceClassDTO.class, RESERVED_D_H_C_P_CLASS, false);
        registerProperty(NetworkDeviceTypeRegisterDTO.class, DEFAULT_DEVICE_TYPE, false);

    }

    /**
     * Reads only the stored id, without resolving the DTO; getDefaultDeviceType does the
     * resolving.
     */
    public Integer getDefaultDeviceTypeId() {
        return (Integer) getObjectValue(DEFAULT_DEVICE_TYPE);
    }

    public void setDefaultDeviceTypeId(Integer id) {
        putObjectValue(DEFAULT_DEVICE_TYPE, id);
    }

    public NetworkDeviceTypeRegisterDTO getDefaultDeviceType() {
        return (NetworkDeviceTypeRegisterDTO) getPropertyValue(DEFAULT_DEVICE_TYPE);
    }

    public DTOList<NetworkDeviceTypeRegisterDTO, Integer> getValidDeviceTypes() {
        return validDeviceTypes;
    }

    /**
     * Hands out the field itself, so a change made by the caller is a change to this DTO.
     */
    public Set<Integer> getActiveRanges() {
        return activeRanges;
    }

    /**
     * Resolves the id stored by setDynamicDhcpClassId into its DTO and may throw DTOFindException
     * while doing so.
     */
    public InetDHCPDeviceClassDTO getDynamicDHCPClass() throws DTOFindException {
        return (InetDHCPDeviceClassDTO) getPropertyValue(DYNAMIC_D_H_C_P_CLASS);
    }

    public Integer getDynamicDhcpClassId() {
        return (Integer) getObjectValue(DYNAMIC_D_H_C_P_CLASS);
    }

    public void setDynamicDhcpClassId(Integer dynamicDhcpClassId) {
        putObjectValue(DYNAMIC_D_H_C_P_CLASS, dynamicDhcpClassId);
    }

    public String getInactiveServiceIdentifier() {
        return inactiveServiceIdentifier;
    }

    public void setInactiveServiceIdentifier(String inactiveServiceIdentifier) {
        setModified(this.inactiveServiceIdentifier, inactiveServiceIdentifier);
        this.inactiveServiceIdentifier = inactiveServiceIdentifier;
    }

    public InetServiceType getInetType() {
        return inetType;
    }

    public void setInetType(InetServiceType inetType) {
        setModified(this.inetType, inetType);
        this.inetType = inetType;
    }

    public int getMaxHostsPerService() {
        return maxHostsPerService;
    }

    public void setMaxHostsPerService(int maxHostsPerService) {
        setModified(this.maxHostsPerService, maxHostsPerService);
        this.maxHostsPerService = maxHostsPerService;
    }

    public DTOList<InetNetworkRangesDTO, Integer> getNetworkRanges() {
        return networkRanges;
    }

    /**
     * Same lookup as getDynamicDHCPClass, but through the reserved-class key.
     */
    public InetDHCPDeviceClassDTO getReservedDHCPClass() throws DTOFindException {
        return (InetDHCPDeviceClassDTO) getPropertyValue(RESERVED_D_H_C_P_CLASS);
    }

    public Integer getReservedDhcpClassId() {
        return (Integer) getObjectValue(RESERVED_D_H_C_P_CLASS);
    }

    public void setReservedDhcpClassId(Integer reservedDhcpClassId) {
        putObjectValue(RESERVED_D_H_C_P_CLASS, reservedDhcpClassId);
    }

    public String getServiceIdentifier() {
        return serviceIdentifier;
    }

    public void setServiceIdentifier(String serviceIdentifier) {
        setModified(this.serviceIdentifier, serviceIdentifier);
        this.serviceIdentifier = serviceIdentifier;
    }

    public int getServicePrio() {
        return servicePrio;
    }

    public void setServicePrio(int servicePrio) {
        setModified(this.servicePrio, servicePrio);
        this.servicePrio = servicePrio;
    }

    public DTOList<InetDHCPDeviceClassDTO, Integer> getValidDhcpClasses() {
        return validDhcpClasses;
    }

    public boolean isExternalProvisioning() {
        return externalProvisioning;
    }

    public void setExternalProvisioning(boolean externalProvisioning) {
        setModified(this.externalProvisioning, externalProvisioning);
        this.externalProvisioning = externalProvisioning;
    }

    public Integer getValidHostTypeSet() {
        return validHostTypeSet;
    }

    public void setValidHostTypeSet(Integer validHostTypeSet) {
        setModified(this.validHostTypeSet, validHostTypeSet);
        this.validHostTypeSet = validHostTypeSet;
    }

    /**
     * Returns true when deviceTypeClass equals the device type class of some entry in
     * validDeviceTypes, e.g. entries with classes A and B give true for A and false for C.
     */
    public boolean isSupportDeviceType(String deviceTypeClass) {
        // the set of device type classes is built once, on first use
        if (validDeviceTypesSet == null) {
            validDeviceTypesSet = new HashSet<String>();
            for (NetworkDeviceTypeRegisterDTO deviceTypeRegisterDTO : validDeviceTypes) {
                validDeviceTypesSet.add(deviceTypeRegisterDTO.getDeviceTypeClass());
            }
        }

        // HashSet.contains matches by equals, so a null argument is true only if some entry had a
        // null device type class.
        return validDeviceTypesSet.contains(deviceTypeClass);
    }

}
