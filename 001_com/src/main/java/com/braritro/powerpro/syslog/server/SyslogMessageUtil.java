/*
 * Holds shared string constants for syslog message content: colon-terminated field prefixes,
 * bracketed device-type tags and bare key names.
 */
package com.braritro.powerpro.syslog.server;

public class SyslogMessageUtil {

    /**
     * Unlike the colon-terminated prefixes below, this key and DEVICE_TYPE are bare names.
     */
    public static final String PACKET_TIMESTAMP = "PACKET_TIMESTAMP";

    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final String DEVICE_IP = "ip:";
    public static final String DEVICE_MAC = "mac:";
    public static final String DEVICE_CM = "cm:";
    public static final String DEVICE_DDNS = "ddns_name:";
    public static final String LEASE_TIME = "lease-time:";

    /**
     * These tags are bracketed rather than colon-terminated.
     */
    public static final String DEVICE_TYPE_HOST = "[host]";
    public static final String DEVICE_TYPE_MODEM = "[modem]";

    public static final String SERVICE_DESCRIPTION = "service_info:";
}
