package com.braritro.powerpro.internet.mserver;

/**
 * Base of the packets an agent sends back to the central server.
 */
public class ResponsePacket extends InfoPacket {

    public ResponsePacket() {
    }

    /**
     * The marker goes to InfoPacket unchanged.
     */
    public ResponsePacket(String marker) {
        super(marker);
    }

    /**
     * Copy of another response; InfoPacket does the copying.
     */
    public ResponsePacket(ResponsePacket packet) {
        super(packet);
    }
}
