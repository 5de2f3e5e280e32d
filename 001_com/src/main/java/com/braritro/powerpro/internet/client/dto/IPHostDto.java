/*
 * Host record holding an IP kept as a long, a normalized MAC, a hostname, a host type and a list
 * of named DHCP options. The linked device, network and segment are registered properties: id
 * setters store raw ids, and the object getters read through the same keys. Option helpers find
 * entries by exact name, then read them, upsert them or remove every match. Instances sort by IP
 * and print differently for each host type.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.DTOFinderListener;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.exception.InvalidMacAddress;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.framework.client.util.InternetUtils;
import com.braritro.framework.util.client.StringUtil;
import com.braritro.powerpro.internet.client.InetHostType;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;
import com.braritro.powerpro.network.client.dto.NetworkSegmentDTO;

import java.util.Collection;

/**
 * Host IP device
 */
public class IPHostDto extends IntegerIdDTO implements Comparable<IPHostDto> {
	private static final String SLASH = "/"; //$NON-NLS-1$
	private static final String EMPTY_STR = ""; //$NON-NLS-1$
	
	private String serialNumber;
	/**
	 * A null value means no IP, and getIp then returns null instead of a dotted string.
	 */
	private Long ipLong;
	private String mac;
	private String hostname;
	private String externalId;
	private InetHostType hostType;
	
	/**
	 * The option list is created with this DTO passed in as its owner. It is the only store for
	 * the options that the lookup helpers search.
	 */
	private DTOList<InetDHCPOptionDTO, Integer> dhcpOptions = new DTOListImpl<InetDHCPOptionDTO, Integer>(InetDHCPOptionDTO.class, this, true);
	
	private static final String NETWORK_DEVICE = "networkDevice";
	private static final String NETWORK = "network";
	private static final String NETWORK_SEGMENT = "networkSegment";

	
	/**
	 * Reads the same NETWORK_SEGMENT key that getSegmentId and setSegmentId use, but through
	 * getPropertyValue, so the value is returned as a NetworkSegmentDTO rather than an id.
	 */
	public NetworkSegmentDTO getNetworkSegment() throws DTOFindException {
		return (NetworkSegmentDTO) getPropertyValue(NETWORK_SEGMENT);
	}

	public NetworkDeviceDto getNetworkDevice() throws DTOFindException {
		return (NetworkDeviceDto) getPropertyValue(NETWORK_DEVICE);
	}
	
	public InetNetworkDTO getNetwork() throws DTOFindException {
		return (InetNetworkDTO) getPropertyValue(NETWORK);
	}

	/**
	 * The three keys must be registered here before any id setter or object getter uses them.
	 */
	public IPHostDto() {
		registerProperty(NetworkDeviceDto.class, NETWORK_DEVICE, false);
		registerProperty(InetNetworkDTO.class, NETWORK, false);
		registerProperty(NetworkSegmentDTO.class, NETWORK_SEGMENT, false);
	}

	public Integer getNetworkId() {
		return (Integer) getObjectValue(NETWORK);
	}

	public String getMac() {
		return mac;
	}

	public Long getIpLong() {
		return ipLong;
	}
	
	public String getIp() {
		return ipLong != null ? IPUtils.ipLongToString(ipLong) : null;
	}

	public String getHostname() {
		return hostname;
	}

	public Integer getDeviceId() {
		return (Integer) getObjectValue(NETWORK_DEVICE);
	}

	public Integer getSegmentId() {
		return (Integer) getObjectValue(NETWORK_SEGMENT);
	}
	
	public DTOList<InetDHCPOptionDTO, Integer> getDhcpOptions() {
		return dhcpOptions;
	}

	public String getExternalId() {
		return externalId;
	}

	public InetHostType getHostType() {
		return hostType;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}

	public void setNetworkId(Integer networkId) {
		putObjectValue(NETWORK, networkId);
	}

	public void setMac(String mac) throws InvalidMacAddress {
		if (!StringUtil.isEmpty(mac)) {
			// A non-empty MAC is parsed to a long and formatted back in upper case, so equal
			// addresses written differently are stored as the same text. Unparseable text throws
			// InvalidMacAddress before any state changes. An empty value is only trimmed, and null
			// stays null.
			mac = InternetUtils.macLongToString(InternetUtils.macStringToLong(mac)).toUpperCase();
		} else {
			if (mac != null) {
				mac = mac.trim();
			}
		}
		setModified(this.mac, mac, "mac");
		this.mac = mac;
	}

	public void setIpLong(Long ipLong) {
		setModified(this.ipLong, ipLong, "ipLong");
		this.ipLong = ipLong;
	}
	
	public void setIp(String ip) throws InvalidIPFormatException {
		// Invalid text throws InvalidIPFormatException before setIpLong runs, so the stored IP is
		// left unchanged.
		setIpLong(IPUtils.ipStringToLong2(ip));
	}
	
	
	public void setHostname(String hostname) {
		setModified(this.hostname, hostname, "hostname");
		this.hostname = hostname;
	}

	public void setDeviceId(Integer deviceId) {
		putObjectValue(NETWORK_DEVICE, deviceId);
	}

	public void setSegmentId(Integer segmentId) {
		putObjectValue(NETWORK_SEGMENT, segmentId);
	}
	
	public void setExternalId(String externalId) {
		setModified(this.externalId, externalId, "externalId");
		this.externalId = externalId;
	}
	
	public void setHostType(InetHostType hostType) {
		setModified(this.hostType, hostType, "hostType");
		this.hostType = hostType;
	}

	public void setSerialNumber(String serialNumber) {
		setModified(this.serialNumber, serialNumber, "serialNumber");
		this.serialNumber = serialNumber;
	}
	
	public String getOptionValue(final String name) throws DTOFindException {
		Collection<?> result = serachOptionsByName(name);
		// A value is returned only when exactly one option has the name; zero or several matches
		// give null.
		if (!result.isEmpty() && (result.size() <= 1)) {
			InetDHCPOptionDTO optionDto = (InetDHCPOptionDTO) result.iterator().next();
			return optionDto.getOptionValue();
		} else {
			return null;
		}
	}

	private Collection<InetDHCPOptionDTO> serachOptionsByName(final String name) throws DTOFindException {
		return dhcpOptions.findElements(new DTOFinderListener<InetDHCPOptionDTO>() {
			
			@Override
			public boolean isValid(InetDHCPOptionDTO dto) throws DTOFindException {
				// Matching uses case-sensitive equals on the option name.
				return dto.getName().equals(name);
			}
		});
	}
	
	public Integer getOptionDevice(final String name) throws DTOFindException {
		Collection<?> result = serachOptionsByName(name);
		if (!result.isEmpty() && (result.size() <= 1)) {
			InetDHCPOptionDTO optionDto = (InetDHCPOptionDTO) result.iterator().next();
			return optionDto.getLinkedDeviceId();
		} else {
			return null;
		}
	}


	public void setOptionValue(String name, String value) throws DTOFindException {
		// Passing null clears any device link on an existing option of that name.
		addDhcpOption(name, value, null);
		
	}

	public void addDhcpOption(String name, String value, Integer deviceId) throws DTOFindException {
		// Upsert: a new option is added when none matches; otherwise every option with that name
		// gets the new value and device link.
		Collection<InetDHCPOptionDTO> result = serachOptionsByName(name);
		if (result.isEmpty()) {
			InetDHCPOptionDTO optionDto = new InetDHCPOptionDTO();
			optionDto.setName(name);
			optionDto.setOptionValue(value);
			optionDto.setLinkedDeviceId(deviceId);
			dhcpOptions.add(optionDto);
		} else {
			for (InetDHCPOptionDTO optionDto : result) {
				optionDto.setOptionValue(value);
				optionDto.setLinkedDeviceId(deviceId);
			}
		}
		
	}
	
	public void removeOption(String name) throws DTOFindException {
		Collection<?> result = serachOptionsByName(name);
		// Removes every option with that name, not just the first one.
		dhcpOptions.removeAll(result);
	}

	
	
	@Override
	public String toString() {
		if (hostType == null) {
			if ((getIp() != null) || (getMac() != null)) {
				return (getIp() != null ? getIp() + SLASH : EMPTY_STR) + (getMac() != null ? getMac() : EMPTY_STR); 
			} else {
				return "Dyamic";
			}
		} 
		
		switch (hostType) {
		case DYNAMIC_HOST:
			return "Dynamic"; 
		case PSEUDO_DYNAMIC_HOST:
			return (getMac() != null ? getMac() : EMPTY_STR) + (getHostname() != null ? SLASH + getHostname() : EMPTY_STR);
		case PSEUDO_STATIC_HOST:
			return (getIp() != null ? getIp() + SLASH : EMPTY_STR) + (getMac() != null ? getMac() : EMPTY_STR);
		case STATIC_HOST:
			return (getIp() != null ? getIp() + SLASH : EMPTY_STR) + (getMac() != null ? getMac() : EMPTY_STR);
		}
		return EMPTY_STR;
	}
	
	

	
	@Override
	public int compareTo(IPHostDto that) {
        // Orders by numeric IP. A host without an IP sorts before any host with one, and two hosts
        // without an IP compare equal.
        return (this.ipLong != null) ? 
        		(that.ipLong != null ? this.ipLong.compareTo(that.ipLong) : 1) : 
        		(that.ipLong != null ? -1 : 0);
	}
	
	public String getAddress() {
		// Prefers a hostname that is not blank after trimming, so "  " falls back to the IP
		// string, which is null when no IP is set.
		return hostname != null && hostname.trim().length() > 0 ? hostname : getIp();
	}
}
