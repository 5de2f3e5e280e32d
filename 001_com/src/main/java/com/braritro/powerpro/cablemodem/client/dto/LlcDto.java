/*
 * Holds one Llc entry: its index, status, interface, protocol type, protocol text and owning list
 * id, as a mutable IntegerIdDTO. Each setter passes the current value and the incoming value to
 * setModified before storing, so that call sees the value being replaced.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

public class LlcDto extends IntegerIdDTO {

    private static final String COMMA = ", ";

    private Integer index;
    /**
     * status, interface_ and protocolType start at 0, while index, protocolString and llcListId
     * start as null.
     */
    private Integer status = 0;
    private Integer interface_ = 0;
    private Integer protocolType = 0;
    private String protocolString;
    private Integer llcListId;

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

    public Integer getInterface_() {
        return interface_;
    }

    public void setInterface_(Integer interface_) {
        this.setModified(this.interface_, interface_);
        this.interface_ = interface_;
    }

    public Integer getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(Integer protocolType) {
        this.setModified(this.protocolType, protocolType);
        this.protocolType = protocolType;
    }

    public String getProtocolString() {
        return protocolString;
    }

    public Integer getLlcListId() {
        return llcListId;
    }

    public void setProtocolString(String protocolString) {
        this.setModified(this.protocolString, protocolString);
        this.protocolString = protocolString;
    }

    public void setLlcListId(Integer llcListId) {
        this.setModified(this.llcListId, llcListId);
        this.llcListId = llcListId;
    }

    /**
     * Joins the fields with ", " and prints a null as "null"; index 3, status 1, interface_ 0,
     * protocolType 2 and no protocolString give "3, 1, 0, 2, null". llcListId is not part of the
     * text.
     */
    public String toString() {
        return index
                + COMMA
                + status
                + COMMA
                + interface_
                + COMMA
                + protocolType
                + COMMA
                + protocolString;
    }

}
