/*
 * Extends a TLV entry with a cable modem id and a linked device id, both kept in the inherited
 * value store under names registered in the constructor. Equality and hashing add only the modem
 * id to the base comparison; the linked device id plays no part.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;

import java.util.Objects;

public class CableModemTLVConstantDto extends TLVDto {

    private static final String CABLE_MODEM = "CABLE_MODEM";
    private static final String LINKED_DEVICE = "LINKED_DEVICE";

    public CableModemTLVConstantDto() {
        super();
        registerProperty(CableModemDto.class, CABLE_MODEM, false);
        registerProperty(NetworkDeviceDto.class, LINKED_DEVICE, false);
    }

    public Integer getCableModemId() {
        return (Integer) getObjectValue(CABLE_MODEM);
    }

    public void setCableModemId(Integer modemId) {
        putObjectValue(CABLE_MODEM, modemId);
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!super.equals(obj)) return false;
        if (!(obj instanceof CableModemTLVConstantDto)) return false;

        final CableModemTLVConstantDto cableModemTLV = (CableModemTLVConstantDto) obj;

        // Objects.equals treats two null ids as equal.
        if (!Objects.equals(cableModemTLV.getCableModemId(), getCableModemId())) return false;
        return true;
    }

    public int hashCode() {
        int result = 17;
        // With a null modem id this gives 37 * 17 + 0 = 629 before the base hash is added.
        result = 37 * result + Objects.hashCode(getCableModemId());
        result += super.hashCode();
        return result;
    }

    public String toString() {
        return "[modemId:" + getCableModemId() + super.toString() + "]";
    }

    public void setLinkedToDeviceId(Integer linkedToDeviceId) {
        putObjectValue(LINKED_DEVICE, linkedToDeviceId);
    }

    public Integer getLinkedToDeviceId() {
        return (Integer) getObjectValue(LINKED_DEVICE);
    }


}
