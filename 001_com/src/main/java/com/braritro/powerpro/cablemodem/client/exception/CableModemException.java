/*
 * Wraps a cause together with the cable modem it concerns; getModemDto casts the stored device
 * back, and the constructor's CableModemDto parameter is what allows that cast.
 */
package com.braritro.powerpro.cablemodem.client.exception;

import com.braritro.powerpro.cablemodem.client.dto.CableModemDto;
import com.braritro.powerpro.network.client.exception.MinorDeviceException;

public class CableModemException extends MinorDeviceException {
    public CableModemException(Exception e, CableModemDto dto) {
        super(e, dto);
    }

    public CableModemDto getModemDto() {
        return (CableModemDto) super.getNetworkDeviceDto();
    }
}
