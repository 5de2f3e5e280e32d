/*
 * Reply holding a lease's id, address, MAC, service and free-form text lines, which
 * addLeaseStateText appends in call order.
 */
package com.braritro.powerpro.lan.mserver;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * State of one lease on the gateway, as text lines.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class LeaseStateResponse extends GatewayResponse {
    /**
     * These int fields stay 0 when the no-argument constructor is used.
     */
    private int leaseId;
    private String ip;
    private String mac;
    private int serviceId;
    private List<String> leaseStateText = new ArrayList<>();

    public LeaseStateResponse(int leaseId) {
        this.leaseId = leaseId;
    }

    public void addLeaseStateText(String text) {
        leaseStateText.add(text);
    }
}
