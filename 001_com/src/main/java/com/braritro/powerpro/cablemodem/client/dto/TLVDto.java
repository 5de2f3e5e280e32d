package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.base.BaseDTO;
import com.braritro.framework.client.exception.DTOFindException;

/**
 * Used to apply the Type-Length-Value coding method.
 */
public class TLVDto extends BaseDTO {
    /**
     * The Tlv coding method descriptor
     */
    private static final String TLVDescriptor = "TLVDescriptorDto";
    /**
     * The value of the TLV
     */
    private String value;
    /**
     * The order of the TLV in the TLV set
     */
    private Integer order;

    public TLVDto() {
        // The descriptor is held as a registered property under the key TLVDescriptor; it is
        // stored by id and loaded as a TLVDescriptorDto on request.
        registerProperty(TLVDescriptorDto.class, TLVDescriptor);
    }

    public void setValue(String value) {
        setModified(this.value, value);
        this.value = value;
    }

    public void setOrder(Integer order) {
        setModified(this.order, order);
        this.order = order;
    }

    /**
     * The value of the TLV
     *
     * @return The value of the TLV
     */
    public String getValue() {
        return value;
    }

    /**
     * The order of the TLV in the TLV set
     *
     * @return The order of the TLV in the TLV set
     */
    public Integer getOrder() {
        return order;
    }

    public void setTlvDescriptorId(Integer id) {
        // Stores only the id; getTlvDescriptorDto loads the descriptor object from it later.
        putObjectValue(TLVDescriptor, id);
    }

    public Integer getTlvDescriptorId() {
        // Cast must match the type stored by setTlvDescriptorId.
        return (Integer) getObjectValue(TLVDescriptor);
    }

    public TLVDescriptorDto getTlvDescriptorDto() throws DTOFindException {
        return (TLVDescriptorDto) getPropertyValue(TLVDescriptor);
    }

    /**
     * Compares the TLV to the the other object. Returns true if the other object is a TLV and value , descriptor and order of the two object is the same
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TLVDto)) {
            return false;
        }
        TLVDto that = (TLVDto) obj;
        if ((that.value == null ? value != null : !that.value.equals(value))) {
            return false;
        }
        if ((that.order == null ? order != null : !that.order.equals(order))) {
            return false;
        }
        // Compares descriptor ids, never the loaded descriptors, so no lookup happens here.
        return (that.getTlvDescriptorId() == null ? getTlvDescriptorId() == null : that.getTlvDescriptorId().equals(getTlvDescriptorId()));
    }

    /**
     * Calculates the hash code by using the  value , descriptor and order of the TLV
     */
    @Override
    public int hashCode() {
        int result = 17;
        // A null value or order contributes 0, as equals accepts nulls.
        result = 37 * result + (value == null ? 0 : value.hashCode());
        result = 37 * result + (order == null ? 0 : order.hashCode());
        try {
            // Hashes the loaded descriptor, which needs a lookup when an id is set; a missing
            // descriptor contributes 0, and a failed lookup turns into an unchecked RuntimeException.
            TLVDescriptorDto descriptor = getTlvDescriptorId() == null ? null : getTlvDescriptorDto();
            result = 37 * result + (descriptor == null ? 0 : descriptor.hashCode());
            return result;
        } catch (DTOFindException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the TLV in the string fashion containing  value , descriptor and order
     */
    public String toString() {
        StringBuilder returnStringBuffer = new StringBuilder(64);
        returnStringBuffer.append("[");
        returnStringBuffer.append("order:").append(order);
        returnStringBuffer.append("value:").append(value);
        try {
            // Looks up the descriptor, so toString can throw RuntimeException when the lookup
            // fails.
            returnStringBuffer.append("tlvDescriptor:").append(getTlvDescriptorDto().toString());
        } catch (DTOFindException ex) {
            throw new RuntimeException(ex);
        }
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }
}
