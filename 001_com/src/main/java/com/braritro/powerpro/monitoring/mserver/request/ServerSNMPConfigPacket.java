/*
 * Holds SNMP connection settings: port, timeout, retries, version, community strings, and the
 * context, user, authentication and privacy fields that SNMPv3 uses. Lombok generates accessors
 * and equality.
 */
package com.braritro.powerpro.monitoring.mserver.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ServerSNMPConfigPacket extends RequestPacket  {

    private Integer id;
    /**
     * 161 is the standard SNMP agent port.
     */
    private Integer port = 161;
    private String readCommunity;
    private String writeCommunity;
    private Long timeout = 5000L;
    private Integer retries = 5;
    private String snmpVersion;
    private String contextName;
    private String contextId;
    private String authProtocol;
    private String authPassword;
    private String privProtocol;
    private String privPassword;
    private String securityUserName;
}
