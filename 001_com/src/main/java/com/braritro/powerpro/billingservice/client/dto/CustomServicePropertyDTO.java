/*
 * Holds a named property of a service, with an integer default value and a disabled flag. Each
 * setter passes the old and new values to the two-argument setModified, which takes no field name,
 * before assigning.
 */
package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.framework.client.history.HistoryDTO;

public class CustomServicePropertyDTO extends HistoryDTO {
	private Integer serviceId;
	private String propertyName;
	private Integer defaultValue;
	private boolean disabled;

	public Integer getServiceId() {
		return serviceId;
	}

	public void setDefaultValue(Integer defaultValue) {
		setModified(this.defaultValue, defaultValue);
		this.defaultValue = defaultValue;
	}
	

	public void setPropertyName(String propertyName) {
		setModified(this.propertyName, propertyName);
		this.propertyName = propertyName;
	}

	public void setServiceId(Integer serviceId) {
		setModified(this.serviceId, serviceId);
		this.serviceId = serviceId;
	}
	
	public void setDisabled(boolean disabled) {
		setModified(this.disabled, disabled);
		this.disabled = disabled;
	}


	public String getPropertyName() {
		return propertyName;
	}
	
	
	public Integer getDefaultValue() {
		return defaultValue;
	}
	
	public boolean isDisabled() {
		return disabled;
	}

	@Override
	public String toString() {
		// Fields are appended with no separator, and disabled is left out: serviceId 7,
		// propertyName "x" and defaultValue 1 give "[serviceId:7propertyName:xdefaultValue:1]".
		StringBuffer returnStringBuffer = new StringBuffer(224);
		returnStringBuffer.append("[");		
		returnStringBuffer.append("serviceId".concat(":")).append(serviceId);
		returnStringBuffer.append("propertyName".concat(":")).append(propertyName);
		returnStringBuffer.append("defaultValue".concat(":")).append(defaultValue);
		returnStringBuffer.append("]");
		return returnStringBuffer.toString();
	}

}
