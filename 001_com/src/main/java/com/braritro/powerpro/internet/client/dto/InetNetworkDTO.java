/*
 * Models one IPv4 layer-3 network segment: its address and mask as longs, a lock marker, a DDNS
 * server address, and owned lists of DHCP options and address pools. The constructor registers the
 * provisioning server and the DDNS forward zone as named properties. Their ids are stored and read
 * through putObjectValue/getObjectValue under the same key constants, and the linked objects are
 * loaded through getPropertyValue. The address and mask setters keep maskBits in step once both
 * values are present. isIpFromNetwork tests membership by deriving the network and broadcast
 * addresses from the mask.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.network.client.dto.NetworkSegmentDTO;

@ServerLoader("InetNetworkLoaderLocal")
public class InetNetworkDTO extends NetworkSegmentDTO {

    /**
     * Property keys shared by registerProperty, the id getters and setters, and the object
     * getters; a key must match in all of them or the id and the loaded object go out of step.
     */
    private final static String DDNS_ZONE = "ddnsZone";
    private final static String INET_PROVISIONING_SERVER_D_T_O = "InetProvisioningServerDTO";

    private Long networkAddress;
    private Long networkMask;
    private String lockedFor;
    private Long ddnsServerAddress;

    /**
     * Both lists are created with this DTO as owner, so they start empty and belong to this
     * network instance.
     */
    private DTOList<InetDHCPOptionDTO, Integer> netDHCPOptions = new DTOListImpl<InetDHCPOptionDTO, Integer>(InetDHCPOptionDTO.class, this, true);
    private DTOList<InetNetworkRangesDTO, Integer> addressPools = new DTOListImpl<InetNetworkRangesDTO, Integer>(InetNetworkRangesDTO.class, this, true);

    /**
     * Cached result of calculateMaskFields; it stays 0 until address and mask have both been set,
     * and is left unchanged when either is later set to null.
     */
    private int maskBits;

    public InetNetworkDTO() {
        registerProperty(InetProvisioningServerDTO.class, INET_PROVISIONING_SERVER_D_T_O, false);
        registerProperty(InetDDNSForwardZoneDTO.class, DDNS_ZONE, false);
        // The stored type is set here, but getSegmentType is overridden and ignores it.
        this.setSegmentType(NETWORK_SEGMENT_LEAYER_3);
    }

    @Override
    public Integer getSegmentType() {
        // Returns the layer-3 constant whatever setSegmentType stored, so this class always
        // reports itself as layer 3.
        return NETWORK_SEGMENT_LEAYER_3;
    }

    public Long getNetworkAddress() {
        return networkAddress;
    }

    public void setNetworkAddress(Long networkAddress) {
        // setModified is called before the assignment so it still sees the old value next to the
        // new one.
        setModified(this.networkAddress, networkAddress);
        this.networkAddress = networkAddress;
        if (networkAddress != null && this.networkMask != null) {
            // Whichever of setNetworkAddress and setNetworkMask runs second does the computation,
            // so callers may set the two in either order.
            this.maskBits = IPUtils.calculateMaskFields(networkAddress, this.networkMask);
        }
    }

    public String getNetworkAddressAsString() {
        return IPUtils.ipLongToString(networkAddress);
    }

    public String getNetworkMaskAsString() {
        return IPUtils.ipLongToString(networkMask);
    }

    public Long getNetworkMask() {
        return networkMask;
    }

    public void setNetworkMask(Long networkMask) {
        setModified(this.networkMask, networkMask);
        this.networkMask = networkMask;
        if (this.networkAddress != null && networkMask != null) {
            // Mirrors the check in setNetworkAddress, using the stored address and the incoming
            // mask.
            this.maskBits = IPUtils.calculateMaskFields(this.networkAddress, networkMask);
        }

    }

    public String getLockedFor() {
        return lockedFor;
    }

    public void setLockedFor(String lockedFor) {
        setModified(this.lockedFor, lockedFor);
        this.lockedFor = lockedFor;
    }

    public Integer getProvServerId() {
        // Reads the raw id stored under the provisioning key without loading the server object;
        // returns null if no id has been put.
        return (Integer) getObjectValue(INET_PROVISIONING_SERVER_D_T_O);
    }

    public void setProvServerId(Integer provServerId) {
        putObjectValue(INET_PROVISIONING_SERVER_D_T_O, provServerId);
    }

    public InetDDNSForwardZoneDTO getDDNSZone() throws DTOFindException {
        // Loads the linked zone object for the id stored under DDNS_ZONE and may throw
        // DTOFindException if the lookup fails.
        return (InetDDNSForwardZoneDTO) getPropertyValue(DDNS_ZONE);
    }

    public void setDdnsZoneId(Integer ddnsZoneId) {
        // Stores only the id; getDDNSZone resolves it to an object.
        putObjectValue(DDNS_ZONE, ddnsZoneId);
    }

    public void setDdnsServerAddress(Long ddnsServerAddress) {
        setModified(this.ddnsServerAddress, ddnsServerAddress);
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
        return this.maskBits;
    }

    public boolean isIpFromNetwork(String ip) throws Exception {
        long ipi = IPUtils.ipStringToLong(ip);
        // Unboxing to long throws NullPointerException if no mask has been set, and the same
        // applies to the address on the next line.
        final long realNetMask = getNetworkMask();
        long netAddress = getNetworkAddress() & realNetMask;
        // build the host part mask from the trailing zero bits of the network mask
        long j = 0;
        // The loop halves the mask while it is even, adding one host bit per trailing zero, so a
        // mask ending in eight zero bits gives j = 255. A mask of zero never becomes odd, so the
        // loop stops once all 32 host bits are set.
        for (long i = realNetMask; i % 2 == 0 && j < 0xFFFFFFFFL; i = i/2) {
            j = j * 2 + 1;
        }
        long broadcast = j | netAddress;
        return netAddress <= ipi && broadcast >= ipi;
    }
}
