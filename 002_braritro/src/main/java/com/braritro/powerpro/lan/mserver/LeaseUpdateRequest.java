/*
 * Gateway response holding lease details and lease networks; both lists start empty rather than
 * null.
 */
package com.braritro.powerpro.lan.mserver;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LeaseUpdateRequest extends GatewayResponse {
    private List<LeaseDetails> leaseList = new ArrayList<>();
    private List<FlowNetwork> leaseNetworks = new ArrayList<>();
}
