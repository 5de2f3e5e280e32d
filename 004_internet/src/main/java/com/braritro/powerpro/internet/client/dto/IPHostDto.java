/*
 * Holds one IP host: its address as a long, a MAC, a host name, a host type and a list of DHCP
 * options. It also keeps foreign keys to its network device and network. Setters call setModified
 * with the old and new value before assigning, so the change tracking inherited from IntegerIdDTO
 * can compare them. Every option method goes through serachOptionsByName, which matches by exact
 * name, and treats all matches alike. toString, compareTo and getAddress derive display text, IP
 * order and a preferred address from these fields.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.DTOFinderListener;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.internet.client.InternetUtils;
import com.braritro.powerpro.internet.client.InvalidMacAddress;
import com.braritro.powerpro.internet.client.exception.InvalidIPFormatException;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;

import java.io.IOException;
import java.util.Collection;

public class IPHostDto extends IntegerIdDTO implements Comparable {

	private static final String SLASH = "/";
	private static final String EMPTY_STR = "";
	// field names
	private Long ipLong;
	private String mac;
	private String hostname;
	
	private String externalId;
	private Integer hostType;

	/**
	 * The option list is created with this host passed as its parent.
	 */
	private DTOList<InetDHCPOptionDTO, Integer> dhcpOptions = new DTOList<InetDHCPOptionDTO, Integer>(
			InetDHCPOptionDTO.class, this, true);

	
	
	
	/*-- One to one relations --*/
	public static final String NETWORK_DEVICE = "networkDevice";
	public static final String NETWORK = "network";

	/*-- one to one relations access methods --*/

	public NetworkDeviceDto getNetworkDevice() throws DTOFindException {
		return (NetworkDeviceDto) getPropertyValue(NETWORK_DEVICE);
	}

	public InetNetworkDTO getNetwork() throws DTOFindException {
		return (InetNetworkDTO) getPropertyValue(NETWORK);
	}

	/*-- Constructors --*/

	public IPHostDto() {
		// Registers the two relations whose ids the id setters below store under the same keys and
		// getPropertyValue reads.
		registerProperty(NetworkDeviceDto.class, NETWORK_DEVICE, false);
		registerProperty(InetNetworkDTO.class, NETWORK, false);
	}

	/* a copy of this object */
	public IPHostDto copy() throws ClassNotFoundException, IOException {
		return (IPHostDto) createCopy(this);
	}

	/*-- DTOForeignKey Getters --*/


	public Integer getNetworkId() {
		return (Integer) getObjectValue(NETWORK);
	}

	/*-- Getters --*/
	
	public String getMac() {
		return mac;
	}

	public Long getIpLong() {
		return ipLong;
	}
	
	public String getIp() {
		// The address is kept only as a long and converted to text on each call; the result is
		// null when the address is unset.
		return ipLong != null ? InternetUtils.ipLongToString(ipLong) : null;
	}

	public String getHostname() {
		return hostname;
	}
	
	public Integer getDeviceId() {
		return (Integer) getObjectValue(NETWORK_DEVICE);
	}

	public DTOList<InetDHCPOptionDTO, Integer> getDhcpOptions() {
		return dhcpOptions;
	}

	public String getExternalId() {
		return externalId;
	}

	public Integer getHostType() {
		return hostType;
	}

	/*-- DTOForeignKey Setters --*/
	
	public void setNetworkId(Integer networkId) {
		putObjectValue(NETWORK, networkId);
	}

	/*-- Setters --*/
	public void setMac(String mac) throws InvalidMacAddress {
		if (mac != null) {
			// Round-tripping through a long rewrites any accepted spelling into macLongToString's
			// format in upper case. Input that fails to parse throws InvalidMacAddress before any
			// field changes.
			mac = InternetUtils.macLongToString(InternetUtils.macStringToLong(mac)).toUpperCase();
		}
		setModified(this.mac, mac);
		this.mac = mac;
	}

	public void setIpLong(Long ipLong) {
		setModified(this.ipLong, ipLong);
		this.ipLong = ipLong;
	}
	
	public void setIp(String ip) throws InvalidIPFormatException {
		// Parsing goes through setIpLong, so the change is tracked the same way as when a long is
		// set directly.
		setIpLong(InternetUtils.ipStringToLong2(ip));
		
	}

	public void setHostname(String hostname) {
		setModified(this.hostname, hostname);
		this.hostname = hostname;
	}
	
	public void setDeviceId(Integer deviceId) {
		putObjectValue(NETWORK_DEVICE, deviceId);
	}
		
	public void setExternalId(String externalId) {
		setModified(this.externalId, externalId);
		this.externalId = externalId;
	}
	
	public void setHostType(Integer hostType) {
		// Stored without a setModified call, unlike the other setters.
		this.hostType = hostType;
	}
	
	public String getOptionValue(String name) throws DTOFindException {
		Collection<InetDHCPOptionDTO> result = serachOptionsByName(name);
		// Returns null both when no option has the name and when several do, so duplicates read as
		// missing.
		if (result.isEmpty() || result.size() > 1) return null;
		InetDHCPOptionDTO optionDto = result.iterator().next();
		return optionDto.getOptionValue();
	}

	private Collection<InetDHCPOptionDTO> serachOptionsByName(final String name) throws DTOFindException {
		Collection<InetDHCPOptionDTO> result = dhcpOptions.findElements(new DTOFinderListener<InetDHCPOptionDTO>() {

			public boolean isValid(InetDHCPOptionDTO dto) throws DTOFindException {
				// Names are compared with equals, so matching is case-sensitive.
				return dto.getName().equals(name);
			}
		});
		return result;
	}
	
	public Integer getOptionDevice(String name) throws DTOFindException {
		Collection<InetDHCPOptionDTO> result = serachOptionsByName(name);
		if (result.isEmpty() || result.size() > 1) return null;
		InetDHCPOptionDTO optionDto = result.iterator().next();
		return optionDto.getLinkedDeviceId();
	}

	public void setOptionValue(String name, String value) throws DTOFindException {
		addDhcpOption(name, value, null);
	}
	
	public void addDhcpOption(String name, String value, Integer deviceId) throws DTOFindException {
		Collection<InetDHCPOptionDTO> result = serachOptionsByName(name);
		// A new option is added only when none has this name. Otherwise every option with the name
		// gets the new value and device id, so duplicates stay duplicates.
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
		Collection<InetDHCPOptionDTO> result = serachOptionsByName(name);
		// Removes all options with the name; nothing changes if none match.
		dhcpOptions.removeAll(result);
	}
	
	public String toString() {
		
		if (hostType == null) {
			if (getIp() == null && getMac() == null) return "Dynamic";
			return (getIp() != null ? getIp() + SLASH : EMPTY_STR) + (getMac() != null ? getMac() : EMPTY_STR);
		}

		switch (hostType) {
		case 0:
			return "Dynamic";
		case 1:
			// Type 1 shows the MAC, then "/hostname", e.g. "AA:BB:CC:00:11:22/node1".
			return (getMac() != null ? getMac() : "") + (getHostname() != null ?  SLASH + getHostname() : EMPTY_STR);
		case 2:
			return (getIp() != null ? getIp() + SLASH : EMPTY_STR) + (getMac() != null ? getMac() : EMPTY_STR);
		case 3:
			return (getIp() != null ? getIp() + SLASH : EMPTY_STR) + (getMac() != null ? getMac() : EMPTY_STR);

		}

		// Any host type other than 0 to 3 gives an empty string.
		return EMPTY_STR;

	}
	
	@Override
	public int compareTo(Object o) {
		IPHostDto that = (IPHostDto)o;
		return ipLong != null? (that.ipLong != null ?ipLong.compareTo(that.ipLong) : 1 ) :  (that.ipLong != null ? -1 : 0);
	}

	public String getAddress() {
		// A host name that is empty or only blanks gives way to the IP text, which may itself be
		// null.
		return hostname != null && hostname.trim().length() > 0 ? hostname : getIp();
	}
}
