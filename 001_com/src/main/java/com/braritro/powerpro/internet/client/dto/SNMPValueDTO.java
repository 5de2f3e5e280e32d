/*
 * Carries one SNMP value for a MIB object: the value text, its syntax, the OID index suffix, and
 * links to a MIB object tree entry and a network device. The MIB object and linked device are
 * registered as properties in the constructor and stored by id under MIB_OBJECT and LINKED_DEVICE.
 * getFullOID builds the complete OID from the resolved MIB object's OID string, or from
 * mibObjectIdString when no MIB object id is set, and then appends oidIndex.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.util.client.StringUtil;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;

public class SNMPValueDTO extends IntegerIdDTO {
    private static final String MIB_OBJECT = "mibObject";
    private static final String LINKED_DEVICE = "LINKED_DEVICE";
    private String value;
    private String oidIndex; // only last part
    /**
     * Used as the OID base by getFullOID only when no MIB object id is set.
     */
    private String mibObjectIdString;
    private String syntax;

    public SNMPValueDTO() {
        registerProperty(InetMibObjectTreeDTO.class, MIB_OBJECT, false);
        registerProperty(NetworkDeviceDto.class, LINKED_DEVICE, false);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        setModified(this.value, value, "value");
        this.value = value;
    }

    public InetMibObjectTreeDTO getMIBObject() throws DTOFindException {
        return (InetMibObjectTreeDTO) this.getPropertyValue(MIB_OBJECT);
    }

    public String getOidIndex() {
        return oidIndex;
    }

    public Integer getLinkedToDevice() {
        return (Integer) getObjectValue(LINKED_DEVICE);
    }

    public Integer getMibObjectId() {
        return (Integer) this.getObjectValue(MIB_OBJECT);
    }

    public String getMibObjectIdString() {
        return mibObjectIdString;
    }

    public String getSyntax() {
        return syntax;
    }

    public void setOidIndex(String oidIndex) {
        setModified(this.oidIndex, oidIndex, "oidIndex");
        this.oidIndex = oidIndex;
    }

    public void setLinkedToDevice(Integer linkedToDevice) {
        putObjectValue(LINKED_DEVICE, linkedToDevice);
    }

    public void setMibObjectId(Integer mibObjectId) {
        putObjectValue(MIB_OBJECT, mibObjectId);
    }

    public void setMibObjectIdString(String mibObjectIdString) {
        setModified(this.mibObjectIdString, mibObjectIdString, "mibObjectIdString");
        this.mibObjectIdString = mibObjectIdString;
    }

    public void setSyntax(String Syntax) {
        setModified(syntax, Syntax, "syntax");
        syntax = Syntax;
    }

    public String getFullOID() throws DTOFindException {
        String s = null;
        if (getMibObjectId() != null) {
            s = getMIBObject().getOidStr();
        } else {
            s = mibObjectIdString;
        }

        if (StringUtil.isEmpty(oidIndex)) {
            return s;
        }

        if (!s.endsWith(".")) {
            s = s + ".";
        }

        return s + oidIndex;

    }

    @Override
    public String toString() {
        // Shows only the index and the value, e.g. index 4 and value 10 give "4, 10".
        return oidIndex + ", " + value;
    }
}
