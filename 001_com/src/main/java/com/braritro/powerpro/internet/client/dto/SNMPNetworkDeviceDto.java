/*
 * Extends the IP network device with a link to an SNMP configuration, registered under
 * SNMP_CONFIG. setSNMPConfig sets the link from a DTO and setSnmpConfigId from a raw id.
 * getSNMPConfig resolves it and may throw DTOFindException.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.exception.DTOFindException;

public class SNMPNetworkDeviceDto extends IPNetworkDeviceDto {
    public static final String SNMP_CONFIG = "snmpConfig";

    public SNMPNetworkDeviceDto() {
        registerProperty(InetSnmpConfigDTO.class, SNMP_CONFIG);
    }

    public void setSNMPConfig(InetSnmpConfigDTO snmpConfig) {
        setProperty(SNMP_CONFIG, snmpConfig);
    }

    public InetSnmpConfigDTO getSNMPConfig() throws DTOFindException {
        return (InetSnmpConfigDTO) getPropertyValue(SNMP_CONFIG);
    }

    public void setSnmpConfigId(Integer snmpConfigId) {
        putObjectValue(SNMP_CONFIG, snmpConfigId);
    }

    public Integer getSnmpConfigId() {
        return (Integer) getObjectValue(SNMP_CONFIG);
    }

}
