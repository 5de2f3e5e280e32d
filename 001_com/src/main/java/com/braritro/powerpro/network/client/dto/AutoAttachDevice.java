package com.braritro.powerpro.network.client.dto;

/**
 * Marker interface for devices that attach themselves automatically.
 */
public interface AutoAttachDevice{

}
