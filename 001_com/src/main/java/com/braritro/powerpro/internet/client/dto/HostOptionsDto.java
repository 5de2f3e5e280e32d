/*
 * Named option value that can be linked to a device id. Changes are tracked through the inherited
 * setModified calls, which each setter makes before it stores the new value.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

/**
 * Опции за DHCP за ЦПЕ
 */
public class HostOptionsDto extends IntegerIdDTO {
	private static final String EMPTY_STR = ""; //$NON-NLS-1$
	private String name; 
	private String value;
	private Integer linkedToDeviceId;
	
	/**
	 * Starting from empty strings keeps toString from printing "null" for a new, unfilled option.
	 */
	public HostOptionsDto() {
		this.name = EMPTY_STR;
		this.value = EMPTY_STR;
	}

	public HostOptionsDto(String name, String value) {
		this.name = name;
		this.value = value;
		// Resets change tracking so an option built from given values starts unmodified. The
		// three-argument constructor instead passes null to setModified.
		resetModified();
	}

	public HostOptionsDto(String name, String value, Integer deviceId) {
		this.name = name;
		this.value = value;
		this.linkedToDeviceId = deviceId;
		setModified(null);
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		setModified(this.name, name, "name");
		this.name = name;
	}
	
	public String getValue() {
		return value;
	}
	
	public Integer getLinkedToDeviceId() {
		return linkedToDeviceId;
	}

	public void setValue(String value) {
		setModified(this.value, value, "value");
		this.value = value;
	}	

	public void setLinkedToDeviceId(Integer linkedToDeviceId) {
		setModified(this.linkedToDeviceId, linkedToDeviceId, "linkedToDeviceId");
		this.linkedToDeviceId = linkedToDeviceId;
	}

	@Override
	public String toString() {
		// Renders as "name, value", so "filename" and "x" give "filename, x".
		String returnString = EMPTY_STR;
		returnString += name;
		returnString += ", " + value; //$NON-NLS-1$
		return returnString;
	}
}
