/*
 * Carries the data to register one device: type, configuration and service ids, a type name, a MAC
 * string, a validity range as two Long values, a row identifier and a nested
 * ServerSNMPConfigPacket. It is a plain holder, filled through setters after the no-argument
 * constructor, and nothing checks that validFrom comes before validTo or that the MAC is well
 * formed. Equality and hashing combine the DeviceRequestPacket result with these nine fields,
 * while the text form prints only the nine.
 */
package com.braritro.powerpro.monitoring.mserver.request;

/**
 * Object wrapper class for the Device
 *
 */
public class RegisterDevicePacket extends DeviceRequestPacket {

    /**
     * Every field starts null and stays null until its setter runs; equals treats two nulls as
     * matching.
     */
    private Integer typeId;
    private Integer configId;
    private String deviceTypeName;
    private String mac;
    private Integer serviceId;
    private Long validFrom;
    private Long validTo;
    private String rowIdentifier;
    /**
     * Held by reference, so later changes to the nested config show up in this packet's equals,
     * hashCode and toString.
     */
    private ServerSNMPConfigPacket snmpConfig;

    public RegisterDevicePacket() {
    }

    public Integer getTypeId() {
        return typeId;
    }

    public Integer getConfigId() {
        return configId;
    }

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public String getMac() {
        return mac;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public Long getValidFrom() {
        return validFrom;
    }

    public Long getValidTo() {
        return validTo;
    }

    public String getRowIdentifier() {
        return rowIdentifier;
    }

    public ServerSNMPConfigPacket getSnmpConfig() {
        return snmpConfig;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public void setConfigId(Integer configId) {
        this.configId = configId;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public void setValidFrom(Long validFrom) {
        this.validFrom = validFrom;
    }

    public void setValidTo(Long validTo) {
        this.validTo = validTo;
    }

    public void setRowIdentifier(String rowIdentifier) {
        this.rowIdentifier = rowIdentifier;
    }

    public void setSnmpConfig(ServerSNMPConfigPacket snmpConfig) {
        this.snmpConfig = snmpConfig;
    }

    /**
     * The nested config is printed through its own toString, and unset fields print as null.
     */
    @Override
    public String toString() {
        return "RegisterDevicePacket(typeId=" + this.getTypeId() + ", configId=" + this.getConfigId() + ", deviceTypeName=" + this.getDeviceTypeName() + ", mac=" + this.getMac() + ", serviceId=" + this.getServiceId() + ", validFrom=" + this.getValidFrom() + ", validTo=" + this.getValidTo() + ", rowIdentifier=" + this.getRowIdentifier() + ", snmpConfig=" + this.getSnmpConfig() + ")";
    }

    /**
     * Checks identity first, then the type, then canEqual on the other object to keep the result
     * symmetric, then the superclass, and then each field, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RegisterDevicePacket)) {
            return false;
        }
        RegisterDevicePacket other = (RegisterDevicePacket) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        Object this$typeId = this.getTypeId();
        Object other$typeId = other.getTypeId();
        if (this$typeId == null ? other$typeId != null : !this$typeId.equals(other$typeId)) {
            return false;
        }
        Object this$configId = this.getConfigId();
        Object other$configId = other.getConfigId();
        if (this$configId == null ? other$configId != null : !this$configId.equals(other$configId)) {
            return false;
        }
        Object this$deviceTypeName = this.getDeviceTypeName();
        Object other$deviceTypeName = other.getDeviceTypeName();
        if (this$deviceTypeName == null ? other$deviceTypeName != null : !this$deviceTypeName.equals(other$deviceTypeName)) {
            return false;
        }
        Object this$mac = this.getMac();
        Object other$mac = other.getMac();
        if (this$mac == null ? other$mac != null : !this$mac.equals(other$mac)) {
            return false;
        }
        Object this$serviceId = this.getServiceId();
        Object other$serviceId = other.getServiceId();
        if (this$serviceId == null ? other$serviceId != null : !this$serviceId.equals(other$serviceId)) {
            return false;
        }
        Object this$validFrom = this.getValidFrom();
        Object other$validFrom = other.getValidFrom();
        // validFrom and validTo are boxed Long values compared with equals, so 1000L matches 1000L
        // even when held in different Long objects.
        if (this$validFrom == null ? other$validFrom != null : !this$validFrom.equals(other$validFrom)) {
            return false;
        }
        Object this$validTo = this.getValidTo();
        Object other$validTo = other.getValidTo();
        if (this$validTo == null ? other$validTo != null : !this$validTo.equals(other$validTo)) {
            return false;
        }
        Object this$rowIdentifier = this.getRowIdentifier();
        Object other$rowIdentifier = other.getRowIdentifier();
        if (this$rowIdentifier == null ? other$rowIdentifier != null : !this$rowIdentifier.equals(other$rowIdentifier)) {
            return false;
        }
        Object this$snmpConfig = this.getSnmpConfig();
        Object other$snmpConfig = other.getSnmpConfig();
        // Uses ServerSNMPConfigPacket.equals, so how deep this comparison goes depends on that
        // class.
        if (this$snmpConfig == null ? other$snmpConfig != null : !this$snmpConfig.equals(other$snmpConfig)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts RegisterDevicePacket and its subclasses; a subclass that adds fields narrows this so
     * that it never equals a plain RegisterDevicePacket.
     */
    @Override
    protected boolean canEqual(Object other) {
        return other instanceof RegisterDevicePacket;
    }

    /**
     * Folds in the superclass hash, then each field in the order equals checks them, as result*59
     * plus the field's hash, with 43 for null. For example, from r, a null typeId gives r*59+43
     * and configId 7 gives r*59+7, so equal packets get equal hashes.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * 59 + super.hashCode();
        Object $typeId = this.getTypeId();
        result = result * 59 + ($typeId == null ? 43 : $typeId.hashCode());
        Object $configId = this.getConfigId();
        result = result * 59 + ($configId == null ? 43 : $configId.hashCode());
        Object $deviceTypeName = this.getDeviceTypeName();
        result = result * 59 + ($deviceTypeName == null ? 43 : $deviceTypeName.hashCode());
        Object $mac = this.getMac();
        result = result * 59 + ($mac == null ? 43 : $mac.hashCode());
        Object $serviceId = this.getServiceId();
        result = result * 59 + ($serviceId == null ? 43 : $serviceId.hashCode());
        Object $validFrom = this.getValidFrom();
        result = result * 59 + ($validFrom == null ? 43 : $validFrom.hashCode());
        Object $validTo = this.getValidTo();
        result = result * 59 + ($validTo == null ? 43 : $validTo.hashCode());
        Object $rowIdentifier = this.getRowIdentifier();
        result = result * 59 + ($rowIdentifier == null ? 43 : $rowIdentifier.hashCode());
        Object $snmpConfig = this.getSnmpConfig();
        result = result * 59 + ($snmpConfig == null ? 43 : $snmpConfig.hashCode());
        return result;
    }
}
