/*
 * Holds ping settings for a device request, such as timeout, count, hops and packet size. Lombok
 * generates accessors, and equality also compares the inherited fields.
 */
package com.braritro.powerpro.monitoring.mserver.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ServerPingPacket extends DeviceRequestPacket {

    /**
     * These ping type codes start at 1, while ServerProcessPingPacket uses 0 and 1.
     */
    public static final int ICMP_PING = 1;
    public static final int SNMP_PING = 2;

    private Integer timeout;
    private Long minWaitTime;
    private Integer pingCount = 5;
    private Integer maxHops;
    private int packetSize = 128;
    private boolean processPing;
    private int pingType;
}
