/*
 * Filter form for IP network devices that adds IP, MAC, their masks and the without-IP and
 * without-MAC flags to the inherited device filter. Lombok generates the accessors and an
 * equals/hashCode that include superclass state. The constructor registers IPNetworkDeviceDto's
 * class name as a valid device type.
 */
package com.braritro.powerpro.internet.client.dfo;

import com.braritro.powerpro.internet.client.dto.IPNetworkDeviceDto;
import com.braritro.powerpro.network.client.dfo.NetDeviceDFO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class IPNetDeviceDFO extends NetDeviceDFO {
	private String ip;
	private String ipMask;
	private String mac;
	private String macMask;
	private boolean withoutIP;
	private boolean withoutMac;

	public IPNetDeviceDFO() {
		addValidDeviceType(IPNetworkDeviceDto.class.getName());
	}
}
