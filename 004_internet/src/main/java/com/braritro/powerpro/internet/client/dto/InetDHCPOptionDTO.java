/*
 * Holds one DHCP option as a name, a value and an optional linked network device. The device id
 * lives in the property map under LINKDEVICE rather than in a field. IPHostDto finds options by
 * name and sets the value and device through these setters.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;

@ServerLoader("DHCPOptionsLoaderLocal")
public class InetDHCPOptionDTO extends IntegerIdDTO {
	// field names
	private String name;
	private String optionValue;

	/*-- One to one relations --*/
	public static final String LINKDEVICE = "LINKDEVICE";

	/*-- Constructors --*/
	public InetDHCPOptionDTO() {
		registerProperty(NetworkDeviceDto.class, LINKDEVICE, false);
	}
	
	/**
	 * Assigns name and value directly, then calls setModified() once so the new option counts as
	 * changed as a whole.
	 */
	public InetDHCPOptionDTO(String name, String optionValue, Integer linkedDeviceId) {
		registerProperty(NetworkDeviceDto.class, LINKDEVICE, false);
		this.name = name;
		this.optionValue = optionValue;
		setLinkedDeviceId(linkedDeviceId);
		setModified();
	}

	/*-- Getters --*/
	public String getName() {
		return name;
	}

	public String getOptionValue() {
		return optionValue;
	}
	
	public Integer getLinkedDeviceId() {
		return (Integer) getObjectValue(LINKDEVICE);
	}


	/*-- Setters --*/
	public void setName(String name) {
		setModified(this.name, name);
		this.name = name;
	}

	public void setOptionValue(String optionValue) {
		setModified(this.optionValue, optionValue);
		this.optionValue = optionValue;
	}

	public void setLinkedDeviceId(Integer linkedDeviceId) {
		putObjectValue(LINKDEVICE, linkedDeviceId);
	}

	/*-- toString --*/
	public String toString() {
		// The linked device id is not part of the text, e.g. "[name:filename,optionValue:x]".
		StringBuffer returnStringBuffer = new StringBuffer(96);
		returnStringBuffer.append("[");
		returnStringBuffer.append("name:").append(name).append(",");
		returnStringBuffer.append("optionValue:").append(optionValue);
		returnStringBuffer.append("]");
		return returnStringBuffer.toString();
	}
}
