/*
 * Holds the criteria for a serializable device search: an assignment status, a name, an address
 * filter, serial number, row identifier, flags and sets of device type names and service ids.
 * Lombok @Data generates the accessors, equals, hashCode and toString. Setters for the set and
 * address fields are suppressed, so callers fill those objects in place through the add methods.
 * The constructor puts the NetworkDeviceDto class name into validDeviceTypes.
 */
package com.braritro.powerpro.network.client.dfo;

import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.powerpro.address.client.dfo.AddressDFO;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;

@Data
public class NetDeviceDFO implements Serializable {

	/**
	 * What assignment status is needed? If ALL then any.
	 */
	private DeviceStatus deviceStatus;
	/**
	 * Class names of the device types to filter by.
	 */
	@Setter(AccessLevel.NONE)
	private Set<String> deviceTypeFilter = new HashSet<>();
	private String name;
	@Setter(AccessLevel.NONE)
	private AddressDFO addressDfo = new AddressDFO();
	
	@Setter(AccessLevel.NONE)
	private Set<String> validDeviceTypes = new HashSet<>();
	
	private Boolean forInternalUse;
	private Boolean infrastructureDevice;
	@Setter(AccessLevel.NONE)
	private Set<Integer> selectedServices = new HashSet<>();
	
	private String rowIdentifier;
	private String serialNumber;
	
	public NetDeviceDFO() {
		addValidDeviceType(NetworkDeviceDto.class.getName());
	}
	
	public void addDeviceTypeFilter(final String deviceType) {
		deviceTypeFilter.add(deviceType);
	}
	
	public void addService(final Integer serviceId) {
		selectedServices.add(serviceId);
	}
	
	public void addServices(final Collection<Integer> services) {
		selectedServices.addAll(services);
	}
	
	public void addValidDeviceType(final String deviceClass) {
		validDeviceTypes.add(deviceClass);
	}
	
	/**
	 * Adds the class name and, with addSuperTypes, each superclass name, stopping before
	 * HistoryDTO, which is never added. For C extends B extends HistoryDTO with true, C and B are
	 * added; passing HistoryDTO itself adds nothing. deviceClass must be HistoryDTO or one of its
	 * subclasses, because the loop has no other stop.
	 */
	public void addDeviceTypeFilter(Class deviceClass, final boolean addSuperTypes) {
		while (deviceClass != HistoryDTO.class) {
			deviceTypeFilter.add(deviceClass.getName());
			if (!addSuperTypes) {
				break;
			}
			deviceClass = deviceClass.getSuperclass();
		}
	}

}
