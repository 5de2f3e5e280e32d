/*
 * Agent server record holding a server identifier and a linked network device, which is registered
 * as a property in the constructor. Its name comes from that device, and its text form is the
 * identifier.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;

public class AgentServerDTO extends IntegerIdDTO {
	private static final String NETWORK_DEVICE = "NETWORK_DEVICE";
	private String serverIdentifier;

	public AgentServerDTO() {
		registerProperty(NetworkDeviceDto.class, NETWORK_DEVICE, false);
	}

	public NetworkDeviceDto getNetDevice() {
		// The device is looked up under the NETWORK_DEVICE property with this DTO's own id as the
		// key, so the id must be set first.
		return (NetworkDeviceDto) getPropertyValue(NETWORK_DEVICE, getId());
	}

	public String getName() {
		return getNetDevice().getName(); 
	}

	public String getServerIdentifier() {
		return serverIdentifier;
	}

	public void setServerIdentifier(String serverIdentifier) {
		setModified(this.serverIdentifier, serverIdentifier, "serverIdentifier");
		this.serverIdentifier = serverIdentifier;
	}
	
	@Override
	public String toString() {
		return serverIdentifier;
	}
}
