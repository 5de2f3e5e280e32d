/*
 * Response packet for a received trap. It holds a source IP, the matched Trap constant, the raw
 * trap OID, and SNMP4J variable bindings.
 */
package com.braritro.powerpro.monitoring.mserver.response;

import java.util.ArrayList;
import java.util.Collection;

import org.snmp4j.smi.VariableBinding;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true)
public class TrapPacket extends DeviceResponsePacket {
    @Getter
    @Setter
    private String ipAddress;

    @Getter
    @Setter
    private Trap trap;

    @Getter
    @Setter
    private String trapOid;

    /**
     * Starts as an empty list, so bindings can be added without a null check.
     */
    @Getter
    @Setter
    private Collection<VariableBinding> oidParameters = new ArrayList<>();
}
