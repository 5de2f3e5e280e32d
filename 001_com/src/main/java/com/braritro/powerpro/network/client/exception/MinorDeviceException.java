/*
 * Exception that wraps a caught exception as its cause and carries the network device it concerns,
 * so a catcher can read that device back through getNetworkDeviceDto.
 */
package com.braritro.powerpro.network.client.exception;

import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;

public class MinorDeviceException extends BrariTroException {
	private static final long serialVersionUID = 7176076749704239135L;
	private NetworkDeviceDto netDeviceDto;

	public NetworkDeviceDto getNetworkDeviceDto() {
		return netDeviceDto;
	}

	public MinorDeviceException(Exception e, NetworkDeviceDto netDeviceDto) {
		super(e);
		this.netDeviceDto = netDeviceDto;

	}
}
