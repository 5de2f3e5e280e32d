package com.braritro.powerpro.lan.mserver;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Asks for the state of a lease, found by id, IP or MAC (the first one set).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LeaseStatePacket extends GatewayRequest {
    /**
     * Set one field only; the first field that is set decides the lookup.
     */
    private Long leaseId;
    private String ipAddress;
    private String mac;
}
