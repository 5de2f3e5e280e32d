/*
 * Adds nothing to RequestStatusPacket, so it can equal matching sibling packets.
 */
package com.braritro.powerpro.monitoring.mserver.request;

public class IFTableStatusPacket extends RequestStatusPacket {

    public IFTableStatusPacket() {
    }
}
