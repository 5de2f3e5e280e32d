/*
 * Holds one address as a change-tracked DTO marked with @ServerLoader, which names an address
 * loader. Text parts live in its own fields. The street and city exist only as ids stored under
 * the keys registered in the constructor, and the related StreetDTO and CityDTO are fetched from
 * those keys. equals extends the inherited check field by field. isSameAddress gives a looser
 * match that skips several parts and counts empty text on both sides as equal.
 */
package com.braritro.powerpro.address.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.framework.util.client.StringUtil;

@ServerLoader("PowerPro/AddressLoader/local")
public class AddressDTO extends HistoryDTO {
    private String poBox;
    private String blockNumber;
    private String floor;
    private String roomNumber;
    private String postalCode;
    private String entranceNo;
    private String streetNo;
    private String district;
    private String strAddress;

    /**
     * Keys under which the street and city ids are stored and their related DTOs are registered.
     * The same string must be used in the constructor, the id setters and getters, and the DTO
     * getters.
     */
    private static final String StreetDto = "StreetDto";
    private static final String CityDto = "CityDto";

    /**
     * Registers StreetDTO and CityDTO under their keys; the id and DTO accessors below depend on
     * this.
     */
    public AddressDTO() {
        registerProperty(StreetDTO.class, StreetDto, false);
        registerProperty(CityDTO.class, CityDto, false);
    }

    /**
     * Each text setter passes the old value, the new value and the property name to setModified
     * before assigning. This way the old value is still in the field when the change is reported.
     */
    public void setBlockNumber(String value) {
        setModified(blockNumber, value, "blockNumber");
        this.blockNumber = value;
    }

    public String getBlockNumber() {
        return blockNumber;
    }

    public void setFloor(String floor) {
        setModified(this.floor, floor, "floor");
        this.floor = floor;
    }

    public String getFloor() {
        return floor;
    }

    public void setRoomNumber(String room) {
        setModified(roomNumber, room, "roomNumber");
        this.roomNumber = room;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setPostalCode(String value) {
        setModified(postalCode, value, "postalCode");
        this.postalCode = value;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setEntranceNo(String value) {
        setModified(entranceNo, value, "entranceNo");
        this.entranceNo = value;
    }

    public String getEntranceNo() {
        return entranceNo;
    }

    public void setStreetNo(String value) {
        setModified(streetNo, value, "streetNo");
        this.streetNo = value;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public void setDistrict(String district) {
        setModified(this.district, district, "district");
        this.district = district;
    }

    public void setStrAddress(String strAddress) {
        setModified(this.strAddress, strAddress, "strAddress");
        this.strAddress = strAddress;
    }

    public void setPoBox(String poBox) {
        setModified(this.poBox, poBox, "poBox");
        this.poBox = poBox;
    }

    /**
     * The street id has no field of its own. It is handed to putObjectValue under the street key
     * and read back through getObjectValue.
     */
    public void setStreetId(Integer streetId) {
        putObjectValue(StreetDto, streetId);
    }

    public void setCityId(Integer cityId) {
        putObjectValue(CityDto, cityId);
    }

    public String getDistrict() {
        return district;
    }

    public String getStrAddress() {
        return strAddress;
    }

    public String getPoBox() {
        return poBox;
    }

    public Integer getStreetId() {
        return (Integer) getObjectValue(StreetDto);
    }

    public Integer getCityId() {
        return (Integer) getObjectValue(CityDto);
    }

    /**
     * Returns the CityDTO registered under the city key, cast from getPropertyValue. It may throw
     * DTOFindException, which callers must handle.
     */
    public CityDTO getCityDto() throws DTOFindException {
        return (CityDTO) getPropertyValue(CityDto);
    }

    public StreetDTO getStreetDto() throws DTOFindException {
        return (StreetDTO) getPropertyValue(StreetDto);
    }

    /**
     * The field checks run only when the inherited equals has already returned true, so the cast
     * below never runs on a rejected object.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = super.equals(obj);
        if (result) {
            AddressDTO that = (AddressDTO) obj;
            // Each pair matches when both are null or equal by equals, e.g. null and null pass
            // while "3" and null fail. City and street ids go through their getters because they
            // are not fields.
            if ((that.blockNumber == null) ? (this.blockNumber != null) : !that.blockNumber.equals(this.blockNumber)) {
                return false;
            }
            if ((that.getCityId() == null) ? (this.getCityId() != null) : !that.getCityId().equals(this.getCityId())) {
                return false;
            }
            if ((that.district == null) ? (this.district != null) : !that.district.equals(this.district)) {
                return false;
            }
            if ((that.entranceNo == null) ? (this.entranceNo != null) : !that.entranceNo.equals(this.entranceNo)) {
                return false;
            }
            if ((that.floor == null) ? (this.floor != null) : !that.floor.equals(this.floor)) {
                return false;
            }
            if ((that.poBox == null) ? (this.poBox != null) : !that.poBox.equals(this.poBox)) {
                return false;
            }
            if ((that.postalCode == null) ? (this.postalCode != null) : !that.postalCode.equals(this.postalCode)) {
                return false;
            }
            if ((that.roomNumber == null) ? (this.roomNumber != null) : !that.roomNumber.equals(this.roomNumber)) {
                return false;
            }
            if ((that.strAddress == null) ? (this.strAddress != null) : !that.strAddress.equals(this.strAddress)) {
                return false;
            }
            if ((that.getStreetId() == null) ? (this.getStreetId() != null) : !that.getStreetId().equals(this.getStreetId())) {
                return false;
            }
            if ((that.streetNo == null) ? (this.streetNo != null) : !that.streetNo.equals(this.streetNo)) {
                return false;
            }
        }
        return result;
    }

    /**
     * A looser match than equals. It returns false for null and true at once for equal ids;
     * otherwise it compares city, block, street, street number, entrance, floor and room. Postal
     * code, PO box, district and free-text address are not compared.
     */
    public boolean isSameAddress(AddressDTO address) {
        if (address == null) {
            return false;
        }
        if (getId().equals(address.getId())) {
            return true;
        }
        // The city is checked only when this address has one, so a null city here lets any city in
        // the other address pass.
        if (getCityId() != null && !getCityId().equals(address.getCityId())) {
            return false;
        }
        // The empty branch means the part matches and checking goes on. A part matches when both
        // sides are empty by StringUtil.isEmpty or the strings are equal, e.g. "" here and null
        // there pass, while "4A" and "" return false.
        if ((StringUtil.isEmpty(getBlockNumber()) && StringUtil.isEmpty(address.getBlockNumber()))
                || (getBlockNumber() != null && getBlockNumber().equals(address.getBlockNumber()))) {
        } else {
            return false;
        }

        // Street ids must be both null or equal; unlike the text parts, no empty check applies.
        if ((getStreetId() == null && address.getStreetId() == null)
                || (getStreetId() != null && getStreetId().equals(address.getStreetId()))) {
        } else {
            return false;
        }

        if ((StringUtil.isEmpty(getStreetNo()) && StringUtil.isEmpty(address.getStreetNo()))
                || (getStreetNo() != null && getStreetNo().equals(address.getStreetNo()))) {
        } else {
            return false;
        }

        if ((StringUtil.isEmpty(getEntranceNo()) && StringUtil.isEmpty(address.getEntranceNo()))
                || (getEntranceNo() != null && getEntranceNo().equals(address.getEntranceNo()))) {
        } else {
            return false;
        }

        if ((StringUtil.isEmpty(getFloor()) && StringUtil.isEmpty(address.getFloor()))
                || (getFloor() != null && getFloor().equals(address.getFloor()))) {
        } else {
            return false;
        }

        // Room is the last part checked, so its outcome is the method's result.
        if ((StringUtil.isEmpty(getRoomNumber()) && StringUtil.isEmpty(address.getRoomNumber()))
                || (getRoomNumber() != null && getRoomNumber().equals(address.getRoomNumber()))) {
            return true;
        } else {
            return false;
        }

    }
}
