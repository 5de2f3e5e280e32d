package com.braritro.powerpro.cablemodem.client.dto;

/**
 * Indicates the direction of service flow in the network
 */
public enum ServiceFlowDirection {
    /**
     * Only two directions exist; code that switches on this enum covers every case with these two.
     */
    UPSTREAM, DOWNSTREAM
}
