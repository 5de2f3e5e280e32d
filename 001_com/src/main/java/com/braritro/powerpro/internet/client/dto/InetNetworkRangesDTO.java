/*
 * Describes one address pool inside a network, holding an inclusive start and end IPv4 address as
 * longs, a pool name, and static-use and classless flags. It owns a list of DHCP options, a list
 * of device-class matches, a set of services and a plain set of active service ids. Each setter
 * passes the old and new value to setModified before assigning. containsIp does an inclusive
 * bounds test against the two addresses.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.servicebase.client.dto.BaseServiceDTO;

import java.util.HashSet;

@ServerLoader("InetNetworkRangeLoaderLocal")
public class InetNetworkRangesDTO extends IntegerIdDTO {

    private Long startIp;
    private Long endIp;
    private boolean forStaticUse;
    private boolean classless;

    private String poolName;

    /**
     * Created with this pool as owner, so the options belong to this range instance.
     */
    private DTOList<InetDHCPOptionDTO, Integer> dhcpOptions = new DTOListImpl<InetDHCPOptionDTO, Integer>(InetDHCPOptionDTO.class, this, true);
    private DTOList<InetDHCPDeviceClassDTO, Integer> classMatch = new DTOListImpl<InetDHCPDeviceClassDTO, Integer>(InetDHCPDeviceClassDTO.class, this);
    /**
     * The getter returns this set itself, so callers change it in place rather than replacing it.
     */
    private DTOSet<BaseServiceDTO, Integer> rangeServices = new DTOSet<BaseServiceDTO, Integer>(BaseServiceDTO.class);
    /**
     * A plain HashSet with no setter and no setModified call; callers add and remove ids through
     * the returned reference.
     */
    private HashSet<Integer> activeServices = new HashSet<Integer>();

    public Long getStartIp() {
        return startIp;
    }

    public void setStartIp(Long startIp) {
        setModified(this.startIp, startIp);
        this.startIp = startIp;
    }

    public Long getEndIp() {
        return endIp;
    }

    public DTOList<InetDHCPOptionDTO, Integer> getDhcpOptions() {
        return dhcpOptions;
    }

    public DTOList<InetDHCPDeviceClassDTO, Integer> getClassMatch() {
        return classMatch;
    }

    public boolean isForStaticUse() {
        return forStaticUse;
    }

    public boolean isClassless() {
        return classless;
    }

    public DTOSet<BaseServiceDTO, Integer> getRangeServices() {
        return rangeServices;
    }

    public HashSet<Integer> getActiveServices() {
        return activeServices;
    }

    public String getPoolName() {
        return poolName;
    }

    public void setEndIp(Long endIp) {
        // The field is assigned after setModified so the old end address is still there for
        // comparison.
        setModified(this.endIp, endIp, "endIp");
        this.endIp = endIp;
    }

    public void setForStaticUse(boolean forStaticUse) {
        setModified(this.forStaticUse, forStaticUse, "forStaticUse");
        this.forStaticUse = forStaticUse;
    }

    public void setClassless(boolean classless) {
        setModified(this.classless, classless, "classless");
        this.classless = classless;
    }

    public void setPoolName(String poolName) {
        setModified(this.poolName, poolName, "poolName");
        this.poolName = poolName;
    }

    public boolean containsIp(long ip) {
        // Bounds are inclusive; with start 10 and end 20, both 10 and 20 return true and 21
        // returns false. A null startIp or endIp throws NullPointerException on unboxing.
        return ip >= startIp && ip <= endIp;
    }

    public String getStartIpAsString() {
        return IPUtils.ipLongToString(startIp);
    }

    public String getEndIpAsString() {
        return IPUtils.ipLongToString(endIp);
    }
}
