package com.braritro.powerpro.lan.mserver;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Gives a lease a new service and its routed sub-networks.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LeaseServiceChange extends GatewayRequest {
    private Long markerId;
    private Integer serviceId;
    /**
     * Starts empty, so a change without sub-networks still carries a list.
     */
    private List<FlowNetwork> subNetworks = new ArrayList<>();
}
