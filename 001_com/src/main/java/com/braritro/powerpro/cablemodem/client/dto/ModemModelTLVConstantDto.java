/*
 * Keeps a single model id in the property store inherited from TLVDto, under the key registered in
 * the constructor, and adds it to the inherited equality, hashing and text.
 */
package com.braritro.powerpro.cablemodem.client.dto;

public class ModemModelTLVConstantDto extends TLVDto {
    private static final String CABLE_MODEM_MODEL = "Cable_modem_model";

    /**
     * Runs on construction, so the key is registered with CableModemModelDto.class before
     * getModelId or setModelId can be called.
     */
    public ModemModelTLVConstantDto() {
        registerProperty(CableModemModelDto.class, CABLE_MODEM_MODEL, false);
    }

    public Integer getModelId() {
        // The stored object is cast to Integer, so any other type under this key throws
        // ClassCastException.
        return (Integer) getObjectValue(CABLE_MODEM_MODEL);
    }

    public void setModelId(Integer modelId) {
        putObjectValue(CABLE_MODEM_MODEL, modelId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!super.equals(obj)) return false;
        if (!(obj instanceof ModemModelTLVConstantDto)) return false;
        ModemModelTLVConstantDto that = (ModemModelTLVConstantDto) obj;
        // Two null ids count as equal.
        return (that.getModelId() == null) ? this.getModelId() == null : that.getModelId().equals(getModelId());
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + (getModelId() == null ? 0 : getModelId().hashCode());
        result = result + super.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("[modelId:")
                .append(getModelId())
                .append(super.toString()).append("]").toString();
    }
}
