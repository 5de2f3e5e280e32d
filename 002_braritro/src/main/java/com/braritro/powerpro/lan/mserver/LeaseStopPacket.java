/*
 * Gateway request carrying a lease id and a stop flag; Lombok adds accessors, and its equality and
 * toString include the inherited fields.
 */
package com.braritro.powerpro.lan.mserver;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class LeaseStopPacket extends GatewayRequest {
    private Long leaseId;
    private boolean stop;

    public LeaseStopPacket(Long leaseId, boolean stop) {
        this.leaseId = leaseId;
        this.stop = stop;
    }

}
