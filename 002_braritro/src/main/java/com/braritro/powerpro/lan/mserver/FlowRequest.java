package com.braritro.powerpro.lan.mserver;

/**
 * Asks the server for the gateway's flows; answered with a GatewayFlowsList.
 */
public class FlowRequest extends GatewayResponse {
    /**
     * Extends GatewayResponse because the gateway is the side that sends it.
     */
    private static final long serialVersionUID = 1L;
}
