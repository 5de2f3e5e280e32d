/*
 * Holds one filter rule entry: an index, status, control, interface and direction code, a
 * broadcast flag, source and destination address and mask strings, an IP protocol type and source
 * and destination port ranges. Each setter passes the old and new value to the inherited
 * setModified before assigning; some pass a property name and some do not. The entry's text form
 * is its index.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

public class FiltersDto extends IntegerIdDTO {

    /**
     * Integer fields start at 0, so getters return null on a fresh object only after a setter
     * stores null.
     */
    private Integer index = 0;
    private Integer status = 0;
    private Integer control = 0;
    /**
     * The trailing underscore avoids the reserved word interface.
     */
    private Integer interface_ = 0;
    private Integer direction = 0;
    private boolean broadcast;
    /**
     * Addresses and masks are plain strings that start as null, with no parsing or format check
     * here.
     */
    private String sourceIp;
    private String sourceMask;
    private String destinationIp;
    private String destinationMask;
    private Integer ipProtocolType = 0;
    /**
     * The low and high bounds are stored independently; nothing here checks that low is not above
     * high.
     */
    private Integer sourcePortLow = 0;
    private Integer sourcePortHigh = 0;
    private Integer destinationPortLow = 0;
    private Integer destinationPortHigh = 0;

    public FiltersDto() {
        super();
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.setModified(this.index, index);
        this.index = index;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.setModified(this.status, status);
        this.status = status;
    }

    public Integer getControl() {
        return control;
    }

    public void setControl(Integer control) {
        // Passes a property name to setModified, as do the broadcast, destination address,
        // destination mask and destination port setters; the rest omit it.
        this.setModified(this.control, control, "control");
        this.control = control;
    }

    public Integer getInterface_() {
        return interface_;
    }

    public void setInterface_(Integer interface_) {
        this.setModified(this.interface_, interface_);
        this.interface_ = interface_;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.setModified(this.direction, direction);
        this.direction = direction;
    }

    /**
     * The field is a primitive, so it defaults to false; this getter uses the get prefix rather
     * than is.
     */
    public boolean getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(boolean broadcast) {
        this.setModified(this.broadcast, broadcast, "broadcast");
        this.broadcast = broadcast;
    }


    public String getSourceIp() {
        return sourceIp;
    }

    public void setSourceIp(String sourceIp) {
        this.setModified(this.sourceIp, sourceIp);
        this.sourceIp = sourceIp;
    }

    public String getSourceMask() {
        return sourceMask;
    }

    public void setSourceMask(String sourceMask) {
        this.setModified(this.sourceMask, sourceMask);
        this.sourceMask = sourceMask;
    }


    public String getDestinationIp() {
        return destinationIp;
    }

    public void setDestinationIp(String destinationIp) {
        this.setModified(this.destinationIp, destinationIp, "destinationIp");
        this.destinationIp = destinationIp;
    }


    public String getDestinationMask() {
        return destinationMask;
    }

    public void setDestinationMask(String destinationMask) {
        this.setModified(this.destinationMask, destinationMask, "destinationMask");
        this.destinationMask = destinationMask;
    }

    public Integer getIpProtocolType() {
        return ipProtocolType;
    }

    public void setIpProtocolType(Integer ipProtocolType) {
        this.setModified(this.ipProtocolType, ipProtocolType);
        this.ipProtocolType = ipProtocolType;
    }

    public Integer getSourcePortLow() {
        return sourcePortLow;
    }

    public void setSourcePortLow(Integer sourcePortLow) {
        this.setModified(this.sourcePortLow, sourcePortLow);
        this.sourcePortLow = sourcePortLow;
    }

    public Integer getSourcePortHigh() {
        return sourcePortHigh;
    }

    public void setSourcePortHigh(Integer sourcePortHigh) {
        this.setModified(this.sourcePortHigh, sourcePortHigh);
        this.sourcePortHigh = sourcePortHigh;
    }

    public Integer getDestinationPortLow() {
        return destinationPortLow;
    }

    public void setDestinationPortLow(Integer destinationPortLow) {
        this.setModified(this.destinationPortLow, destinationPortLow, "destinationPortLow");
        this.destinationPortLow = destinationPortLow;
    }

    public Integer getDestinationPortHigh() {
        return destinationPortHigh;
    }

    public void setDestinationPortHigh(Integer destinationPortHigh) {
        this.setModified(this.destinationPortHigh, destinationPortHigh, "destinationPortHigh");
        this.destinationPortHigh = destinationPortHigh;
    }

    public String toString() {
        // String concatenation turns index 3 into "3" and a null index into "null".
        return "" + index;
    }

}
