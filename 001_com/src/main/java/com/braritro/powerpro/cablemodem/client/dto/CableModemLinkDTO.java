/*
 * Extends the IP device link with a downstream frequency and a model identifier held in fields,
 * plus a cable modem model id kept in the inherited object-value storage.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.powerpro.internet.client.dto.IPDeviceLinkDTO;

public class CableModemLinkDTO extends IPDeviceLinkDTO {

    private Long cmtsDownstreamFrequency;
    private String modelIdentifier;
    private static final String MODEM_MODEL = "MODEM_MODEL";

    public Integer getCableModemModelId () {
        // The model id is read from the inherited object-value storage under MODEM_MODEL, not from
        // a field, and is cast to Integer.
        return (Integer)getObjectValue(MODEM_MODEL);
    }

    public void setCableModemModelId (Integer cableModemModelId) {
        putObjectValue(MODEM_MODEL, cableModemModelId);
    }

    public Long getCmtsDownstreamFrequency() {
        return cmtsDownstreamFrequency;
    }

    public String getModelIdentifier() {
        return modelIdentifier;
    }

    public void setCmtsDownstreamFrequency(Long cmtsDownstreamFrequency) {
        this.cmtsDownstreamFrequency = cmtsDownstreamFrequency;
    }

    public void setModelIdentifier(String modelIdentifier) {
        this.modelIdentifier = modelIdentifier;
    }
}
