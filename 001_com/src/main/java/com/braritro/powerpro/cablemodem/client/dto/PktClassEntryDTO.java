/*
 * Describes one packet classifier as a mutable IntegerIdDTO: a name, direction, priority and
 * active flag, plus match fields for ToS, IP protocol, source and destination addresses, masks and
 * port ranges, MAC addresses, Ethernet protocol, user priority and VLAN id. Every setter passes
 * the old value, the new value and the field's name to setModified before assigning. Values are
 * stored as given, and no setter checks ranges, formats or that a start is not above its end.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

public class PktClassEntryDTO extends IntegerIdDTO {

    private String name;
    /**
     * Starts as UNKNOWN rather than null, so getDirection returns a value before setDirection is
     * called.
     */
    private PacketClassifierDirection direction = PacketClassifierDirection.UNKNOWN;
    private Integer priority;
    /**
     * ToS low, high and mask are separate Integers, each null until its setter runs.
     */
    private Integer ipTOSLow;
    private Integer ipTOSHigh;
    private Integer ipTOSMask;
    private Integer ipProtocol;
    private Integer inetAddressType;
    /**
     * Addresses and masks are kept as strings without parsing.
     */
    private String inetSrcAdr;
    private String inetSrcMask;
    private String inetDestAdr;
    private String inetDestMask;
    /**
     * The port bounds are four separate Integers, and nothing ties a start to its end.
     */
    private Integer srcPortStart;
    private Integer srcPortEnd;
    private Integer destPortStart;
    private Integer destPortEnd;
    private String destMacAdr;
    private String destMacMask;
    private String srcMacAdr;
    private EthernetProtocolType enetProtocolType;
    private Integer enetProtocol;
    /**
     * User priority is a low and high pair, and each end is stored on its own.
     */
    private Integer userPriLow;
    private Integer userPriHigh;
    private Integer vlanId;
    /**
     * Null until setActive is first called; isActive reads null as false.
     */
    private Boolean active;
    private ClassifierType classifierType;

    /**
     * Only ipProtocol and inetAddressType get defaults here, 0x100 and 1, and every other field
     * except direction starts as null. These are assigned directly, so setModified is not called
     * for them.
     */
    public PktClassEntryDTO() {
        this.ipProtocol = 0x100;
        this.inetAddressType = 1;
    }

    /**
     * Getters return the stored references, so any Integer may be null, except ipProtocol and
     * inetAddressType right after construction.
     */
    public ClassifierType getClassifierType() {
        return classifierType;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getName() {
        return name;
    }

    public PacketClassifierDirection getDirection() {
        return direction;
    }

    /**
     * Returns true only when active was set to true; an unset or false value gives false.
     */
    public boolean isActive() {
        return active != null && active;
    }


    public Integer getVlanId() {
        return vlanId;
    }

    public Integer getUserPriLow() {
        return userPriLow;
    }

    public Integer getUserPriHigh() {
        return userPriHigh;
    }

    public Integer getSrcPortStart() {
        return srcPortStart;
    }

    public Integer getSrcPortEnd() {
        return srcPortEnd;
    }

    public String getSrcMacAdr() {
        return srcMacAdr;
    }

    public Integer getIpTOSMask() {
        return ipTOSMask;
    }

    public Integer getIpTOSLow() {
        return ipTOSLow;
    }

    public Integer getIpTOSHigh() {
        return ipTOSHigh;
    }

    public String getInetSrcMask() {
        return inetSrcMask;
    }

    public String getInetSrcAdr() {
        return inetSrcAdr;
    }

    public String getInetDestMask() {
        return inetDestMask;
    }

    public String getInetDestAdr() {
        return inetDestAdr;
    }

    public Integer getDestPortStart() {
        return destPortStart;
    }

    public Integer getDestPortEnd() {
        return destPortEnd;
    }

    public String getDestMacMask() {
        return destMacMask;
    }

    public String getDestMacAdr() {
        return destMacAdr;
    }

    public Integer getIpProtocol() {
        return ipProtocol;
    }

    public Integer getInetAddressType() {
        return inetAddressType;
    }

    public EthernetProtocolType getEnetProtocolType() {
        return enetProtocolType;
    }

    public Integer getEnetProtocol() {
        return enetProtocol;
    }

    //SETTERS
    public void setClassifierType(ClassifierType classifierType) {
        setModified(this.classifierType, classifierType, "classifierType");
        this.classifierType = classifierType;
    }

    /**
     * priority has no default and stays null until it is set.
     */
    public void setPriority(Integer priority) {
        setModified(this.priority, priority, "priority");
        this.priority = priority;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    /**
     * Accepts null, which replaces the UNKNOWN default.
     */
    public void setDirection(PacketClassifierDirection direction) {
        setModified(this.direction, direction, "direction");
        this.direction = direction;
    }

    /**
     * Takes a primitive boolean, so active cannot become null again; on the first call setModified
     * receives null as the old value.
     */
    public void setActive(boolean active) {
        setModified(this.active, active, "active");
        this.active = active;
    }

    public void setVlanId(Integer vlanId) {
        setModified(this.vlanId, vlanId, "vlanId");
        this.vlanId = vlanId;
    }

    public void setUserPriLow(Integer userPriLow) {
        setModified(this.userPriLow, userPriLow, "userPriLow");
        this.userPriLow = userPriLow;
    }

    public void setUserPriHigh(Integer userPriHigh) {
        setModified(this.userPriHigh, userPriHigh, "userPriHigh");
        this.userPriHigh = userPriHigh;
    }

    public void setSrcPortStart(Integer srcPortStart) {
        setModified(this.srcPortStart, srcPortStart, "srcPortStart");
        this.srcPortStart = srcPortStart;
    }

    public void setSrcPortEnd(Integer srcPortEnd) {
        setModified(this.srcPortEnd, srcPortEnd, "srcPortEnd");
        this.srcPortEnd = srcPortEnd;
    }

    public void setSrcMacAdr(String srcMacAdr) {
        setModified(this.srcMacAdr, srcMacAdr, "srcMacAdr");
        this.srcMacAdr = srcMacAdr;
    }

    public void setIpTOSMask(Integer ipTOSMask) {
        setModified(this.ipTOSMask, ipTOSMask, "ipTOSMask");
        this.ipTOSMask = ipTOSMask;
    }

    public void setIpTOSLow(Integer ipTOSLow) {
        setModified(this.ipTOSLow, ipTOSLow, "ipTOSLow");
        this.ipTOSLow = ipTOSLow;
    }

    public void setIpTOSHigh(Integer ipTOSHigh) {
        setModified(this.ipTOSHigh, ipTOSHigh, "ipTOSHigh");
        this.ipTOSHigh = ipTOSHigh;
    }

    public void setInetSrcMask(String inetSrcMask) {
        setModified(this.inetSrcMask, inetSrcMask, "inetSrcMask");
        this.inetSrcMask = inetSrcMask;
    }

    public void setInetSrcAdr(String inetSrcAdr) {
        setModified(this.inetSrcAdr, inetSrcAdr, "inetSrcAdr");
        this.inetSrcAdr = inetSrcAdr;
    }

    public void setInetDestMask(String inetDestMask) {
        setModified(this.inetDestMask, inetDestMask, "inetDestMask");
        this.inetDestMask = inetDestMask;
    }

    public void setInetDestAdr(String inetDestAdr) {
        setModified(this.inetDestAdr, inetDestAdr, "inetDestAdr");
        this.inetDestAdr = inetDestAdr;
    }

    public void setDestPortStart(Integer destPortStart) {
        setModified(this.destPortStart, destPortStart, "destPortStart");
        this.destPortStart = destPortStart;
    }

    public void setDestPortEnd(Integer destPortEnd) {
        setModified(this.destPortEnd, destPortEnd, "destPortEnd");
        this.destPortEnd = destPortEnd;
    }

    public void setDestMacMask(String destMacMask) {
        setModified(this.destMacMask, destMacMask, "destMacMask");
        this.destMacMask = destMacMask;
    }

    public void setDestMacAdr(String destMacAdr) {
        setModified(this.destMacAdr, destMacAdr, "destMacAdr");
        this.destMacAdr = destMacAdr;
    }

    /**
     * Replacing the 0x100 default goes through setModified like any other change.
     */
    public void setIpProtocol(Integer ipProtocol) {
        setModified(this.ipProtocol, ipProtocol, "ipProtocol");
        this.ipProtocol = ipProtocol;
    }

    public void setInetAddressType(Integer inetAddressType) {
        setModified(this.inetAddressType, inetAddressType, "inetAddressType");
        this.inetAddressType = inetAddressType;
    }

    public void setEnetProtocolType(EthernetProtocolType enetProtocolType) {
        setModified(this.enetProtocolType, enetProtocolType, "enetProtocolType");
        this.enetProtocolType = enetProtocolType;
    }

    public void setEnetProtocol(Integer enetProtocol) {
        setModified(this.enetProtocol, enetProtocol, "enetProtocol");
        this.enetProtocol = enetProtocol;
    }

    /**
     * Returns the name alone, which is null until setName is called.
     */
    public String toString() {
        return name;
    }
}
