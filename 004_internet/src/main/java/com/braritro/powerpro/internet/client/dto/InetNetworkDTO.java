/*
 * Describes a layer-3 network segment by its network address and mask held as longs, together with
 * a lock marker, a DDNS server address, DHCP options, address pools and links to a provisioning
 * server and a DDNS forward zone. Setting the address or the mask recomputes maskBits through
 * InternetUtils once both values are known. The AsString getters render the stored longs through
 * the same utility class. The static block registers a loader name for this class when the class
 * is initialised.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.DTOLoaderFactory;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.internet.client.InternetUtils;
import com.braritro.powerpro.network.client.dto.NetworkSegmentDTO;

public class InetNetworkDTO extends NetworkSegmentDTO {

    private Long networkAddress;
    private Long networkMask;
    private String lockedFor;
    private Long ddnsServerAddress;
    /**
     * Both lists are constructed with this instance and the flag true, the same way
     * InetNetworkRangesDTO builds its DHCP option list.
     */
    private DTOList<InetDHCPOptionDTO, Integer> netDHCPOptions = new DTOList<InetDHCPOptionDTO, Integer>(InetDHCPOptionDTO.class, this, true);
    private DTOList<InetNetworkRangesDTO, Integer> addressPools = new DTOList<InetNetworkRangesDTO, Integer>(InetNetworkRangesDTO.class, this, true);
    /**
     * Derived value, not set directly. It stays 0 until both the address and the mask are
     * non-null, and it keeps its last value if either is later set to null.
     */
    private int maskBits;
    private static final String DDNS_ZONE = "ddnsZone";
    private static final String INET_PROVISIONING_SERVER_D_T_O = "InetProvisioningServerDTO";

    public InetNetworkDTO() {
        registerProperty(InetProvisioningServerDTO.class, INET_PROVISIONING_SERVER_D_T_O, false);
        registerProperty(InetDDNSForwardZoneDTO.class, DDNS_ZONE, false);
        // The constructor stores the layer-3 type up front. getSegmentType below returns that
        // constant whatever has been stored since.
        setSegmentType(NETWORK_SEGMENT_LEAYER_3);
    }

    /**
     * Returns the layer-3 constant regardless of what setSegmentType stored, so this type cannot
     * be changed through the setter.
     */
    public Integer getSegmentType() {
        return NETWORK_SEGMENT_LEAYER_3;
    }

    public Long getNetworkAddress() {
        return networkAddress;
    }

    public void setNetworkAddress(final Long aNetworkAddress) {
        this.setModified(networkAddress, aNetworkAddress);
        this.networkAddress = aNetworkAddress;
        // Recomputes only when both parts are present, so address and mask can be set in either
        // order and the second call fills in maskBits.
        if (networkAddress != null && networkMask != null) {
            this.maskBits = InternetUtils.calcualateMaskFields(networkAddress, networkMask);
        }
    }

    public String getNetworkAddressAsString() {
        return InternetUtils.ipLongToString(networkAddress);
    }

    public String getNetworkMaskAsString() {
        return InternetUtils.ipLongToString(networkMask);
    }

    public Long getNetworkMask() {
        return networkMask;
    }

    public void setNetworkMask(final Long aNetworkMask) {
        this.setModified(networkMask, aNetworkMask);
        this.networkMask = aNetworkMask;
        // Same guard as in setNetworkAddress. Whichever setter runs last triggers the calculation.
        if (networkAddress != null && networkMask != null) {
            this.maskBits = InternetUtils.calcualateMaskFields(networkAddress, networkMask);
        }
    }

    public String getLockedFor() {
        return lockedFor;
    }

    public void setLockedFor(final String aLockedFor) {
        this.setModified(this.lockedFor, aLockedFor);
        this.lockedFor = aLockedFor;
    }

    public Integer getProvServerId() {
        // Returns the stored provisioning server key without a lookup. getInetProvisioningServer
        // resolves the object for this same key.
        return (Integer) getObjectValue(INET_PROVISIONING_SERVER_D_T_O);
    }

    public void setProvServerId(final Integer aProvServerId) {
        putObjectValue(INET_PROVISIONING_SERVER_D_T_O, aProvServerId);
    }

    public InetDDNSForwardZoneDTO getDDNSZone() throws DTOFindException {
        return (InetDDNSForwardZoneDTO) getPropertyValue(DDNS_ZONE);
    }

    public void setDdnsZoneId(Integer ddnsZoneId) {
        // Stores only the zone key. getDDNSZone resolves the zone object from this key and can
        // throw DTOFindException.
        putObjectValue(DDNS_ZONE, ddnsZoneId);
    }

    public void setDdnsServerAddress(Long ddnsServerAddress) {
        this.setModified(this.ddnsServerAddress, ddnsServerAddress);
        this.ddnsServerAddress = ddnsServerAddress;
    }

    public DTOList<InetDHCPOptionDTO, Integer> getNetDHCPOptions() {
        return netDHCPOptions;
    }

    public InetProvisioningServerDTO getInetProvisioningServer() throws DTOFindException {
        return (InetProvisioningServerDTO) getPropertyValue(INET_PROVISIONING_SERVER_D_T_O);
    }

    public DTOList<InetNetworkRangesDTO, Integer> getAddressPools() {
        return addressPools;
    }

    public Integer getDdnsZoneId() {
        return (Integer) getObjectValue(DDNS_ZONE);
    }

    public Long getDdnsServerAddress() {
        return ddnsServerAddress;
    }

    public int getMaskBits() {
        return maskBits;
    }

    static {
        // Runs once, when the class is initialised, mapping this DTO class to the named loader in
        // the shared loader factory.
        DTOLoaderFactory.getLoader().registerLoader(InetNetworkDTO.class, "InetNetworkLoaderLocal");
    }
}
