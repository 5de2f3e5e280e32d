package com.braritro.powerpro.syslog.server;

import java.io.Serializable;

/**
 * One syslog message as received: its text and the time stamp taken from its header.
 */
public class MessagePacket implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields are final and set only in the constructor, so an instance never changes once
     * built.
     */
    private final String message;
    private final long timestamp;

    public MessagePacket(String message, long timestamp) {
        this.message = message;
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
