package com.braritro.powerpro.lan.mserver;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Tells the server that the lease of a row and MAC became active on the gateway.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class LeaseActivatedNotification extends GatewayResponse {
    /**
     * The lease is named by row and MAC only; no lease id is sent.
     */
    private String rowIdentifier;
    private String mac;
}
