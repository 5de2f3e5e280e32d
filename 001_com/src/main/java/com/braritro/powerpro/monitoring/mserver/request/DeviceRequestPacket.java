package com.braritro.powerpro.monitoring.mserver.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Request about one device: by its id, or, with no id, for the device-type queue named by queueName.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DeviceRequestPacket extends RequestPacket {

    private Integer deviceId;
    private String ipAddress;
    private String queueName;

    public DeviceRequestPacket() {
    }

    /**
     * Copies this class's fields after the parents'. A field added here must be copied too, or
     * copies lose it.
     */
    public DeviceRequestPacket(DeviceRequestPacket packet) {
        super(packet);
        this.deviceId = packet.deviceId;
        this.ipAddress = packet.ipAddress;
        this.queueName = packet.queueName;
    }
}
