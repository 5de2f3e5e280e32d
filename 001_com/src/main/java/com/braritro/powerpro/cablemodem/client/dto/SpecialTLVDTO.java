/*
 * Adds an Integer id to a TLV and makes equality and hashing rest on that id alone, ignoring the
 * inherited value, order and descriptor.
 */
package com.braritro.powerpro.cablemodem.client.dto;

public class SpecialTLVDTO extends TLVDto {
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        setModified(this.id, id);
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SpecialTLVDTO)) {
            return false;
        }
        SpecialTLVDTO that = (SpecialTLVDTO) obj;
        return (that.id == null ? id == null : that.id.equals(id));
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Uses only id, matching equals; a null id contributes zero.
        result = 37 * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // No separator follows the id, so id 5 gives "[id:5[order:...". The inherited part throws
        // RuntimeException when the descriptor lookup fails.
        return "[id:" + id + super.toString() + "]";
    }
}
