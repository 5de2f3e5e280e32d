/*
 * Holds a DDNS forward zone: a zone name, a DDNS server address as a long, and the id of its
 * provisioning server. That server's DTO is loaded through the PROVSERVER property, keyed by the
 * id.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;

@ServerLoader("InetDDNSForwardZoneLoaderLocal")
public class InetDDNSForwardZoneDTO extends IntegerIdDTO {
	// field names
	private static final String PROVSERVER = "provserver";
	private Integer provServerId;
	private Long ddnServerAddress;
	private String zoneName;

	/*-- Constructors --*/
	public InetDDNSForwardZoneDTO() {
		registerProperty(InetProvisioningServerDTO.class, PROVSERVER, false);
	}

	/*-- DTOForeignKey Getters --*/
	public InetProvisioningServerDTO getProvisioningServer()
			throws DTOFindException {
		// The lookup is keyed by the current provServerId, so it follows any later change of the
		// id.
		return (InetProvisioningServerDTO) getPropertyValue(PROVSERVER,
				provServerId);
	}

	/*-- Getters --*/
	public Integer getProvServerId() {
		return provServerId;
	}

	public Long getDdnServerAddress() {
		return ddnServerAddress;
	}

	public String getZoneName() {
		return zoneName;
	}

	/*-- Setters --*/
	public void setProvServerId(Integer provServerId) {
		// When the id changes, the property held under the old id is removed before the new id is
		// stored, so an object fetched for the old server is not kept.
		if (setModified(this.provServerId, provServerId))
			removeProperty(PROVSERVER, this.provServerId);
		this.provServerId = provServerId;
	}

	public void setDdnServerAddress(Long ddnServerAddress) {
		setModified(this.ddnServerAddress, ddnServerAddress);
		this.ddnServerAddress = ddnServerAddress;
	}

	public void setZoneName(String zoneName) {
		setModified(this.zoneName, zoneName);
		this.zoneName = zoneName;
	}

	public String toString() {
		// Fields are appended with no separators, e.g.
		// "[provServerId:5ddnServerAddress:nullzoneName:zone1]".
		StringBuffer returnStringBuffer = new StringBuffer(128);
		returnStringBuffer.append("[");
		returnStringBuffer.append("provServerId:").append(provServerId);
		returnStringBuffer.append("ddnServerAddress:").append(
        ddnServerAddress);
		returnStringBuffer.append("zoneName:").append(zoneName);
		returnStringBuffer.append("]");
		return returnStringBuffer.toString();
	}
}
