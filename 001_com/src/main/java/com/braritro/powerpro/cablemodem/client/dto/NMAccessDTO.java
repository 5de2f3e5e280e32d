/*
 * Carries one entry for an NMAccessListDto: index, ip, mask, community, control, interfaces,
 * status and the id of its owning list, as a mutable IntegerIdDTO. Each setter passes the old and
 * new value to setModified before assigning, so that call sees the value being replaced.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

public class NMAccessDTO extends IntegerIdDTO {

    private static final String COMMA = ", ";

    /**
     * index, control, interfaces and status start at 0, while ip, mask, community and
     * nmAccessListId start as null.
     */
    private Integer index = 0;
    private String ip;
    private String mask;
    private String community;
    private Integer control = 0;
    private Integer interfaces = 0;
    private Integer status = 0;
    /**
     * Only the plain id of the owning list is kept here; NMAccessListDto holds its entries in its
     * own set.
     */
    private Integer nmAccessListId;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.setModified(this.index, index);
        this.index = index;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.setModified(this.ip, ip);
        this.ip = ip;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.setModified(this.mask, mask);
        this.mask = mask;
    }

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community){
        this.setModified(this.community, community);
        this.community = community;
    }

    public Integer getControl() {
        return control;
    }

    public void setControl(Integer control) {
        this.setModified(this.control, control);
        this.control = control;
    }

    public Integer getInterfaces() {
        return interfaces;
    }

    public void setInterfaces(Integer interfaces) {
        this.setModified(this.interfaces, interfaces);
        this.interfaces = interfaces;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getNmAccessListId() {
        return nmAccessListId;
    }

    public void setStatus(Integer status) {
        this.setModified(this.status, status);
        this.status = status;
    }

    public void setNmAccessListId(Integer nmAccessListId) {
        this.setModified(this.nmAccessListId, nmAccessListId);
        this.nmAccessListId = nmAccessListId;
    }

    /**
     * Only index, ip and mask appear, joined with ", "; a fresh entry prints "0, null, null".
     */
    public String toString() {
        return index
                + COMMA
                + ip
                + COMMA
                + mask;
    }

}
