/*
 * Response packet tied to the request it answers.
 */
package com.braritro.powerpro.monitoring.mserver.response;

import com.braritro.powerpro.monitoring.mserver.request.RequestStatusPacket;

import java.beans.ConstructorProperties;

import lombok.Getter;

public class ResponseStatusPacket extends DeviceResponsePacket {

    @Getter
    private RequestStatusPacket request;

    /**
     * Lets bean tooling map a property named request onto this argument. There is no setter, so
     * the request stays fixed after construction.
     */
    @ConstructorProperties("request")
    public ResponseStatusPacket(RequestStatusPacket request) {
        this.request = request;
    }
}
