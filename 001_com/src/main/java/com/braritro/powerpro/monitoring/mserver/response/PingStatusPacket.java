/*
 * Response packet describing a device's status string, a ping type, and two flag-and-timeout
 * pairs. All fields are plain Lombok accessors, and equality includes superclass state.
 */
package com.braritro.powerpro.monitoring.mserver.response;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode(callSuper = true)
public class PingStatusPacket extends DeviceResponsePacket {
    /**
     * Named status values kept as OID strings, referred to by other code through these constants.
     */
    public static final String DEVICE_UP = "1.3.6.1.6.3.1.1.5.1004";
    public static final String DEVICE_DOWN = "1.3.6.1.6.3.1.1.5.1003";
    public static final String DEVICE_WARNING = "1.3.6.1.6.3.1.1.5.1002";

    @Getter
    @Setter
    private String deviceStatus;

    @Getter
    @Setter
    private boolean processPingDevice;

    @Getter
    @Setter
    private long processPingDeviceTimeout;

    @Getter
    @Setter
    private int pingType;

    @Getter
    @Setter
    private boolean monitorDevSpecParams;

    @Getter
    @Setter
    private long monitorParamsTimeout;

}
