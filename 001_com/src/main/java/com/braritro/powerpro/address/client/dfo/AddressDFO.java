/*
 * Carries the parts of one address as plain nullable fields in a Serializable holder, with no
 * checks in its setters. The street and city are held as Integer ids and the rest as text. isEmpty
 * and clear work on the same eleven fields, so a holder reset by clear reports itself empty.
 * toString prints every field, including the null ones.
 */
package com.braritro.powerpro.address.client.dfo;

import java.io.Serializable;

public class AddressDFO implements Serializable {

    /**
     * All eleven fields start null. Any field added here must also go into isEmpty, clear and
     * toString, or the three fall out of step.
     */
    private Integer cityId;
    private Integer streetId;
    private String poBox;
    private String blockNumber;
    private String floor;
    private String roomNumber;
    private String postalCode;
    private String entranceNo;
    private String streetNo;
    private String district;
    private String strAddress;

    public String getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(String blockNumber) {
        this.blockNumber = blockNumber;
    }

    public void setStreetNo(String streetNo) {
        this.streetNo = streetNo;
    }

    public void setStreetId(Integer streetId) {
        this.streetId = streetId;
    }

    public void setStrAddress(String strAddress) {
        this.strAddress = strAddress;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPoBox(String poBox) {
        this.poBox = poBox;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setEntranceNo(String entranceNo) {
        this.entranceNo = entranceNo;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public String getDistrict() {
        return district;
    }

    public String getEntranceNo() {
        return entranceNo;
    }

    public String getFloor() {
        return floor;
    }

    public String getPoBox() {
        return poBox;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public Integer getStreetId() {
        return streetId;
    }

    public String getStreetNo() {
        return streetNo;
    }

    /**
     * True only when every field is null. An empty string still counts as set, so after
     * setPoBox("") this returns false even with nothing else filled.
     */
    public boolean isEmpty() {
        return cityId == null && streetId == null && poBox == null && blockNumber == null
                && floor == null && roomNumber == null && postalCode == null
                && entranceNo == null && streetNo == null && district == null && strAddress == null;
    }


    /**
     * Resets all eleven fields to null, after which isEmpty returns true.
     */
    public void clear() {
        cityId = null;
        streetId = null;
        poBox = null;
        blockNumber = null;
        floor = null;
        roomNumber = null;
        postalCode = null;
        entranceNo = null;
        streetNo = null;
        district = null;
        strAddress = null;
    }

    @Override
    public String toString() {
        // Lists every field by name in declaration order and prints null for unset ones, e.g.
        // cityId=null when no city was set.
        return "AddressDFO [cityId=" + cityId + ", streetId=" + streetId
                + ", poBox=" + poBox + ", blockNumber=" + blockNumber
                + ", floor=" + floor + ", roomNumber=" + roomNumber
                + ", postalCode=" + postalCode + ", entranceNo=" + entranceNo
                + ", streetNo=" + streetNo + ", district=" + district
                + ", strAddress=" + strAddress + "]";
    }

}
