/*
 * Describes one address range of a network, bounded by start and end IPs held as longs and flagged
 * for static use or classless handling, with its own DHCP options and device-class matches. Each
 * setter passes the old and new value to setModified before assigning, and some setters also pass
 * the field name. containsIp tests an address against both bounds inclusively. The static block
 * registers this class's loader name.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.DTOLoaderFactory;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.powerpro.internet.client.InternetUtils;

public class InetNetworkRangesDTO extends IntegerIdDTO {
    private Long startIp;
    private Long endIp;
    private boolean forStaticUse;
    private boolean classless;

    private DTOList<InetDHCPOptionDTO, Integer> dhcpOptions = new DTOList<InetDHCPOptionDTO, Integer>(InetDHCPOptionDTO.class, this, true);
    /**
     * Unlike dhcpOptions, this list is built with the two-argument constructor, without the true
     * flag.
     */
    private DTOList<InetDHCPDeviceClassDTO, Integer> classMatch = new DTOList<InetDHCPDeviceClassDTO, Integer>(InetDHCPDeviceClassDTO.class, this);

    public Long getStartIp() {
        return startIp;
    }

    public void setStartIp(final Long aStartIp) {
        this.setModified(this.startIp, aStartIp);
        this.startIp = aStartIp;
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

    public void setEndIp(final Long aEndIp) {
        // Unlike setStartIp, this setter passes the field name to setModified explicitly.
        this.setModified(this.endIp, aEndIp, "endIp");
        this.endIp = aEndIp;
    }

    public void setForStaticUse(final boolean aForStaticUse) {
        // The primitive flags are boxed so that setModified receives objects, the same way the
        // other setters pass Long and String values.
        this.setModified(Boolean.valueOf(this.forStaticUse), Boolean.valueOf(aForStaticUse), "forStaticUse");
        this.forStaticUse = aForStaticUse;
    }

    public void setClassless(final boolean aClassless) {
        this.setModified(Boolean.valueOf(this.classless), Boolean.valueOf(aClassless), "classless");
        this.classless = aClassless;
    }
    
    public boolean containsIp (final long anIpToCheck){
        // Both bounds are inclusive: with start 10 and end 20, the values 10 and 20 return true
        // and 21 returns false. If either bound is null, unboxing throws NullPointerException.
        return anIpToCheck >= startIp && anIpToCheck <= endIp;
    }
    
    public String getStartIpAsString (){
        return InternetUtils.ipLongToString(startIp);
    }

    public String getEndIpAsString (){
        return InternetUtils.ipLongToString(endIp);
    }
    
    static {
        DTOLoaderFactory.getLoader().registerLoader(InetNetworkRangesDTO.class, "InetNetworkRangeLoaderLocal");
    }
}
