/*
 * Tracks which IP host belongs to each device row of a network device. ipHostMap maps rows to
 * hosts, while hostSet holds each distinct host once. Rows whose hosts are equal therefore share
 * one instance attached to this device. Adding, removing and replacing keep the two in step: a
 * host is detached and dropped from hostSet only when no row still maps to an equal host.
 * getIpHost and getDeviceParameters() read the host of the selected configuration, which
 * selectActiveConfiguration picks from the device rows.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.powerpro.internet.client.InetHostType;
import com.braritro.powerpro.network.client.dto.NetDeviceRowsDto;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;

import java.util.HashMap;
import java.util.HashSet;

public class IPNetworkDeviceDto extends NetworkDeviceDto {

	public static final int DYNAMIC_HOST = 0;
	public static final int PSEUDO_DYNAMIC_HOST = 1;
	public static final int PSEUDO_STATIC_HOST = 2;
	public static final int STATIC_HOST = 3;

	private HashMap<NetDeviceRowsDto, IPHostDto> ipHostMap = new HashMap<NetDeviceRowsDto, IPHostDto>();

	/**
	 * New devices start as pseudo-static hosts.
	 */
	public IPNetworkDeviceDto() {
		setHostType(InetHostType.PSEUDO_STATIC_HOST);
	}

	/**
	 * The copy is shallow: changing it leaves the device's map alone, but the hosts in it are the
	 * same objects.
	 */
	public HashMap<NetDeviceRowsDto, IPHostDto> getIPHostsCopy() {
		return new HashMap<NetDeviceRowsDto, IPHostDto>(this.ipHostMap);
	}

	public IPHostDto getIPHost(NetDeviceRowsDto devRowsInfo) {
		return this.ipHostMap.get(devRowsInfo);
	}

	/**
	 * Each distinct host by equals appears once, however many rows map to it.
	 */
	private HashSet<IPHostDto> hostSet = new HashSet<IPHostDto>();
	
	public void addIPHost(NetDeviceRowsDto devRowsInfo, IPHostDto ipHostDto) {
		ipHostDto.setHostType(this.hostType);
		// When an equal host is already known, the row is pointed at that existing instance, not
		// at the passed one. The passed host then gets no parent or device id.
		if (hostSet.contains(ipHostDto)) {
			updateIPHostMap(devRowsInfo, ipHostDto);
		} else {
			ipHostDto.setParent(this);
			ipHostDto.setDeviceId(getId());
			this.ipHostMap.put(devRowsInfo, ipHostDto);
			hostSet.add(ipHostDto);
			setModified();
		}


	}

	public void removeIPHost(NetDeviceRowsDto devRowsInfo) {
		if (this.ipHostMap.containsKey(devRowsInfo)) {
			IPHostDto ipHostDto = this.ipHostMap.remove(devRowsInfo);
			cleanupIPHostDto(ipHostDto);
		}
	}

	private void cleanupIPHostDto(IPHostDto ipHostDto) {
		setModified();
		// The host stays in hostSet, attached to this device, while another row still maps to an
		// equal host.
		if (!searchForIPHost(ipHostDto)) {
			ipHostDto.setDeviceId(null);
			ipHostDto.setParent(null);
			this.hostSet.remove(ipHostDto);
		}
	}

	public void replaceIPHost(NetDeviceRowsDto devRowsInfo, IPHostDto newDto) {
		if (this.ipHostMap.containsKey(devRowsInfo)) {
			IPHostDto originalDto = this.ipHostMap.get(devRowsInfo);	
			// Adding before cleanup matters. If newDto equals the old host, the row keeps the old
			// instance, and the cleanup then finds it still mapped and leaves it attached.
			addIPHost(devRowsInfo, newDto);
			cleanupIPHostDto(originalDto);

		}
	}
	
	private boolean searchForIPHost(IPHostDto originalDto) {
		for (IPHostDto hostDto : this.ipHostMap.values()) {
			if (hostDto.equals(originalDto) )
				return true;
		}
		return false;
	}

	private void updateIPHostMap(NetDeviceRowsDto devRowsInfo, IPHostDto newIpHostDto) {
		for (IPHostDto iph : hostSet) {
			// Every host visited before the match also gets this device as parent.
			iph.setParent(this);
			if (iph.equals(newIpHostDto)) {
				this.ipHostMap.put(devRowsInfo, iph);
				break;
			}
		}

	}


	public Object getDeviceParameters(NetDeviceRowsDto deviceRowDto) {
		return this.ipHostMap.get(deviceRowDto);
	}

	/**
	 * Returns the IP host of the selected configuration.
	 */
	public Object getDeviceParameters() {
		return this.ipHostMap.get(getSelectedConfiguration());
	}

	public boolean isUseHostNameAsDeviceName() {
		return useHostNameAsDeviceName;
	}

	public InetHostType getHostType() {
		return hostType;
	}
	
	public IPHostDto getIpHost() {
		// Returns null when the selected configuration has no mapped host.
		if (this.ipHostMap.containsKey(getSelectedConfiguration())) {
			return this.ipHostMap.get(getSelectedConfiguration());
		}
		return null;
	}

	private boolean useHostNameAsDeviceName = true;
	private InetHostType hostType;


	public void setUseHostNameAsDeviceName(boolean value) {
		setModified(value, this.useHostNameAsDeviceName);
		this.useHostNameAsDeviceName = value;
	}

	public void setHostType(InetHostType hostType) {
		setModified(this.hostType, hostType);
		this.hostType = hostType;
	}

	public void selectActiveConfiguration() {
		// First active interval policy *
		for (NetDeviceRowsDto devRowDto : getDeviceRowsList()) {
			if (!devRowDto.isExtension() && devRowDto.isValid(
					System.currentTimeMillis())) {
				setSelectedConfiguration(devRowDto.getRowIdentifier(), devRowDto.getServiceId());
				return;
			}
		}

		// First future interval policy *
		for (NetDeviceRowsDto devRowDto : getDeviceRowsList()) {
			// If no row is valid now, the first row with an interval after now is chosen.
			if (!devRowDto.isExtension() && devRowDto.hasIntervalAfter(
					System.currentTimeMillis())) {
				setSelectedConfiguration(devRowDto.getRowIdentifier(), devRowDto.getServiceId());
				return;
			}
		}

		// First interval policy found *
		for (NetDeviceRowsDto devRowDto : getDeviceRowsList()) {
			// Last resort is the first row with a current interval; if no row matches, the
			// selection is left unchanged.
			if (!devRowDto.isExtension() && devRowDto.getCurrentInterval(
					System.currentTimeMillis()) != null) {
				setSelectedConfiguration(devRowDto.getRowIdentifier(), devRowDto.getServiceId());
				return;
			}
		}

	}



}
