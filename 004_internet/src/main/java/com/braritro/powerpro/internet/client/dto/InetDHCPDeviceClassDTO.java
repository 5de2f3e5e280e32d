/*
 * Holds a DHCP device class: a class name, a match clause, two flags and the list of device types
 * the class is supported for. Each setter calls setModified with the old and new value before
 * assigning, so the inherited change tracking sees both.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.powerpro.network.client.dto.NetworkDeviceTypeRegisterDTO;

@ServerLoader("InetDHCPDeviceClassLoaderLocal")
public class InetDHCPDeviceClassDTO extends IntegerIdDTO {
    // field names
    private String className;
    private String matchClause;
    private boolean appendTarifId;
    private boolean defaultClass;
    /**
     * The list is created with only its element class, unlike the option list in IPHostDto, which
     * also receives a parent.
     */
    private DTOList<NetworkDeviceTypeRegisterDTO, Integer> supportedForDevices = new DTOListImpl<NetworkDeviceTypeRegisterDTO, Integer>(
            NetworkDeviceTypeRegisterDTO.class);

    /*-- Getters --*/
    public String getClassName() {
        return className;
    }

    public String getMatchClause() {
        return matchClause;
    }

    public DTOList<NetworkDeviceTypeRegisterDTO, Integer> getSupportedForDevices() {
        return supportedForDevices;
    }

    public boolean isAppendTarifId() {
        return appendTarifId;
    }

    public boolean isDefaultClass() {
        return defaultClass;
    }

    /*-- Setters --*/
    public void setClassName(String className) {
        // setModified takes the old value first, so it has to run before the field is overwritten.
        setModified(this.className, className);
        this.className = className;
    }

    public void setMatchClause(String matchClause) {
        setModified(this.matchClause, matchClause);
        this.matchClause = matchClause;
    }

    public void setAppendTarifId(boolean appendTarifId) {
        setModified(this.appendTarifId, appendTarifId);
        this.appendTarifId = appendTarifId;
    }

    public void setDefaultClass(boolean defaultClass) {
        setModified(this.defaultClass, defaultClass);
        this.defaultClass = defaultClass;
    }

    /*-- toString --*/
    public String toString() {
        // Only the class name is shown, e.g. "[className:modems]"; the match clause, flags and
        // device list are left out.
        StringBuffer returnStringBuffer = new StringBuffer(96);
        returnStringBuffer.append("[");
        returnStringBuffer.append("className:").append(className);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }
}
