package com.braritro.powerpro.cablemodem.mserver;

import com.braritro.powerpro.monitoring.mserver.request.DeviceRequestPacket;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Finds a cable modem on all CMTSs by its MAC address or by its IP address (ipAddress).
 * Sent with no deviceId and queueName "CableModemDto"; answered by a FindModemResponse.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FindModemRequest extends DeviceRequestPacket {
    /**
     * When set, the CMTSs are searched by MAC; otherwise they are searched by ipAddress.
     */
    private String mac;
}
