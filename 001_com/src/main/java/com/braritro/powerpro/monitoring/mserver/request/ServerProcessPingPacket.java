/*
 * Holds on/off flags and timeouts for pinging a device and for monitoring its device-specific
 * parameters. Lombok generates accessors, and equality includes the parent's fields.
 */
package com.braritro.powerpro.monitoring.mserver.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ServerProcessPingPacket extends DeviceRequestPacket {

    /**
     * Ping type codes, where -1 means no ping.
     */
    public static final int NO_PING = -1;
    public static final int ICMP_PING = 0;
    public static final int SNMP_PING = 1;

    private boolean processPingDevice;
    private long processPingDeviceTimeout;
    private int pingType;
    private boolean monitorDevSpecParams;
    private long monitorParamsTimeout;
}
