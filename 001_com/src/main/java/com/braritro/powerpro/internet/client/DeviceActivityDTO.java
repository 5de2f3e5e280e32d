/*
 * Serializable holder that splits device activity records into an active list and an inactive
 * list. Both lists start empty and have no setters, so callers fill them through the getters,
 * which return the live lists.
 */
package com.braritro.powerpro.internet.client;

import com.braritro.powerpro.internet.client.dto.InetDeviceActivityDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceActivityDTO implements Serializable {
	private List<InetDeviceActivityDTO> activeDevices = new ArrayList<InetDeviceActivityDTO>();
	private List<InetDeviceActivityDTO> inactiveDevices = new ArrayList<InetDeviceActivityDTO>();

	public List<InetDeviceActivityDTO> getInactiveDevices() {
		return inactiveDevices;
	}

	public List<InetDeviceActivityDTO> getActiveDevices() {
		return activeDevices;
	}

}
