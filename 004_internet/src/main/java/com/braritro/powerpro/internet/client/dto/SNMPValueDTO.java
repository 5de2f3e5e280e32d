/*
 * Holds one SNMP value: the value text, an OID index, the id of a MIB object tree entry and a
 * linked device id. The MIB object is a registered property that getMIBObject resolves by
 * mibObjectId. getFullOID joins that object's OID string with the index.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;

public class SNMPValueDTO extends IntegerIdDTO {
	private static final String MIB_OBJECT = "mibObject";
	private String value;
	private String oidIndex;
	private Integer mibObjectId;
	private Integer linkedToDevice;

	public SNMPValueDTO() {
		// Registers the property that getMIBObject and setMibObjectId use under the MIB_OBJECT
		// key.
		registerProperty(InetMibobjecttreeDTO.class, MIB_OBJECT, false);
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		setModified(this.value, value);
		this.value = value;
	}

	public InetMibobjecttreeDTO getMIBObject() throws DTOFindException {
		return (InetMibobjecttreeDTO) getPropertyValue(MIB_OBJECT, mibObjectId);
	}
	
	public String getOidIndex() {
		return oidIndex;
	}

	public Integer getLinkedToDevice() {
		return linkedToDevice;
	}

	public Integer getMibObjectId() {
		return mibObjectId;
	}

	public void setOidIndex(String oidIndex) {
		setModified(this.oidIndex, oidIndex);
		this.oidIndex = oidIndex;
	}

	public void setLinkedToDevice(Integer linkedToDevice) {
		setModified(this.linkedToDevice, linkedToDevice);
		this.linkedToDevice = linkedToDevice;
	}

	public void setMibObjectId(Integer mibObjectId) {
		// If Modified, remove property
		if (setModified(this.mibObjectId, mibObjectId)) {
			removeProperty(MIB_OBJECT, this.mibObjectId);
		}
		this.mibObjectId = mibObjectId;
	}
	
	/**
	 * Adds a dot only when it is missing: OID string "1.3.6.1.2" and index "5" give "1.3.6.1.2.5",
	 * and "1.3.6.1.2." gives the same result.
	 */
	public String getFullOID() throws DTOFindException {
		String s = getMIBObject().getOidstr();
		if(!s.endsWith("."))
			s += ".";
		return s + oidIndex;
	}
	
	public String toString() {
		return oidIndex + ", " + value;
	}
}
