/*
 * Serializable message record whose accessors, equals, hashCode and toString come from Lombok
 * @Data.
 */
package com.braritro.powerpro.internet.mserver;

import java.io.Serializable;

import lombok.Data;

@Data
public class InfoPacket implements Serializable {

    private Integer queueId;
    /**
     * Stamped with the current time whenever a packet is built.
     */
    private long timeStamp = System.currentTimeMillis();
    private String threadId;
    private String marker;

    public InfoPacket() {
    }

    public InfoPacket(String marker) {
        this.marker = marker;
    }

    /**
     * Copies every field, keeping the original's timestamp rather than the new one set at
     * construction.
     */
    public InfoPacket(InfoPacket originalPacket) {
        this.timeStamp = originalPacket.timeStamp;
        this.queueId = originalPacket.queueId;
        this.threadId = originalPacket.threadId;
        this.marker = originalPacket.getMarker();
    }
}
