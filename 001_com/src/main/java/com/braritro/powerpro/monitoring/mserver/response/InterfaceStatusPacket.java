/*
 * Response packet carrying a list of InterfaceDetails for one device. Its constructors only pass
 * their arguments to DeviceResponsePacket. Equality includes superclass state.
 */
package com.braritro.powerpro.monitoring.mserver.response;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@ToString
@Data
public class InterfaceStatusPacket extends DeviceResponsePacket {
    /**
     * Starts as an empty list, not null, so callers can add to it directly. The generated setter
     * replaces the whole list.
     */
    private List<InterfaceDetails> interfaceDetails = new ArrayList<>();

    public InterfaceStatusPacket(String packetMarker) {
        super(packetMarker);
    }

    public InterfaceStatusPacket(Integer deviceId, String mac, String ip) {
        super(deviceId, mac, ip);
    }
}
