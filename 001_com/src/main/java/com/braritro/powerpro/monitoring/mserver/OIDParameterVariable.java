package com.braritro.powerpro.monitoring.mserver;

import java.io.Serializable;

import org.snmp4j.smi.VariableBinding;

/**
 * Класс для описания параметра с привязкой к конкретному устройству
 * (соответствия: параметр<->устройство)
 */
@lombok.Data
@lombok.Builder
@lombok.AllArgsConstructor
@lombok.NoArgsConstructor
public class OIDParameterVariable implements Serializable, Comparable<OIDParameterVariable> {
    /** Параметр */
    private VariableBinding variableBinding;
    
    /** IP (proxy)устройства, источника информации */
    private String responderIp;

    @Override
    public int compareTo(OIDParameterVariable o) {
        // Ordering uses only the OID; two entries with the same OID from different responders
        // compare equal, even though the Lombok-generated equals treats them as different.
        return this.variableBinding.getOid().compareTo(o.getVariableBinding().getOid());
    }
}
