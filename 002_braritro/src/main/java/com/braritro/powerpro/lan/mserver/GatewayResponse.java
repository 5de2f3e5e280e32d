package com.braritro.powerpro.lan.mserver;

import com.braritro.powerpro.internet.mserver.InfoPacket;

/**
 * Base of the packets the gateway sends to the central server.
 */
public class GatewayResponse extends InfoPacket {
    /**
     * Changing this breaks deserialization of packets serialized with the old value.
     */
    private static final long serialVersionUID = 1L;
}
