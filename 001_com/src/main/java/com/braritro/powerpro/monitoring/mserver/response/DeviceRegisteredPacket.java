/*
 * Adds no state to DeviceResponsePacket; its type alone identifies this response.
 */
package com.braritro.powerpro.monitoring.mserver.response;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class DeviceRegisteredPacket extends DeviceResponsePacket {
}
