/*
 * Describes a registered network device type: its manager and class names, an API type and a DHCP
 * relay flag. An optional parent type is held as a registered property of this same class, so
 * types can form a chain. The parent is set by id through setParentClassId and resolved to a DTO
 * by getParentClass, which can throw DTOFindException.
 */
package com.braritro.powerpro.network.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;

@ServerLoader("PowerPro/DeviceTypeRegisterLoader/local")
public class NetworkDeviceTypeRegisterDTO extends IntegerIdDTO {

    private static final long serialVersionUID = -8689960871811547111L;
	private static final String PARENT_CLASS = "PARENT_CLASS";

	private String deviceTypeManager;
    private String deviceTypeClass;
    private String apiDeviceType;
    private boolean dhcpRelay;

    public NetworkDeviceTypeRegisterDTO() {
    	// The parent property is registered with this same class, which lets one type refer to
    	// another type.
    	registerProperty(NetworkDeviceTypeRegisterDTO.class, PARENT_CLASS, false);
    }
    
    public void setParentClassId(Integer parentId) {
    	putObjectValue(PARENT_CLASS, parentId);
    }

    public Integer getParentClassId() {
    	return (Integer) getObjectValue(PARENT_CLASS);
    }

    public NetworkDeviceTypeRegisterDTO getParentClass() throws DTOFindException{
    	return (NetworkDeviceTypeRegisterDTO) getPropertyValue(PARENT_CLASS);
    }

    public String getApiDeviceType() {
        return this.apiDeviceType;
    }

    public String getDeviceTypeClass() {
        return this.deviceTypeClass;
    }

    public String getDeviceTypeManager() {
        return this.deviceTypeManager;
    }

    public boolean isDhcpRelay() {
        return this.dhcpRelay;
    }

    public void setApiDeviceType(String apiDeviceType) {
        // These setters call the two-argument setModified, with no property name, before
        // assigning, so the old value is still available to it.
        setModified(this.apiDeviceType, apiDeviceType);
        this.apiDeviceType = apiDeviceType;
    }

    public void setDeviceTypeClass(String deviceTypeClass) {
        setModified(this.deviceTypeClass, deviceTypeClass);
        this.deviceTypeClass = deviceTypeClass;
    }

    public void setDeviceTypeManager(String deviceTypeManager) {
        setModified(this.deviceTypeManager, deviceTypeManager);
        this.deviceTypeManager = deviceTypeManager;
    }

    public void setDhcpRelay(boolean dhcpRelay) {
        setModified(this.dhcpRelay, dhcpRelay);
        this.dhcpRelay = dhcpRelay;
    }

    @Override
    public String toString() {
		// Produces the base toString text followed by a comma and the device type class, which
		// appears as null when no class is set.
		String returnString = "";

		returnString += super.toString();

		returnString += "," + deviceTypeClass;

        return returnString;
    }
}
