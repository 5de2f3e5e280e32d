/*
 * Adds no fields or behavior, so only its class type sets it apart from other DeviceRequestPacket
 * kinds.
 */
package com.braritro.powerpro.monitoring.mserver.request;

public class UnregisterDevicePacket extends DeviceRequestPacket  {
}
