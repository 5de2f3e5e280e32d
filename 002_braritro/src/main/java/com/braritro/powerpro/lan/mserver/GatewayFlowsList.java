/*
 * Packet carrying flow descriptors; Lombok equals and hashCode also compare the inherited fields.
 */
package com.braritro.powerpro.lan.mserver;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The flows of the gateway.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class GatewayFlowsList extends GatewayRequest {
    private List<FlowDescriptor> flowsList = new ArrayList<>();
}
