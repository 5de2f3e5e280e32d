package com.braritro.powerpro.lan.mserver;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Moves a lease to a new id and row, optionally with a new service.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LeaseChangePacket extends GatewayRequest {
    /**
     * originalId names the lease being replaced; newLeaseId and rowIdentifier are what it becomes.
     */
    private Long originalId;
    private Long newLeaseId;
    private String rowIdentifier;
    private Integer serviceId;
}
