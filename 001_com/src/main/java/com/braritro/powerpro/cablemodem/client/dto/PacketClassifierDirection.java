/*
 * The direction of a packet classifier; PktClassEntryDTO starts with UNKNOWN.
 */
package com.braritro.powerpro.cablemodem.client.dto;

public enum PacketClassifierDirection {
    UNKNOWN, DOWNSTREAM, UPSTREAM
}
