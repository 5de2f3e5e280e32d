/*
 * Shared constants for the monitor server: SNMP trap names, sync flags, SNMP and ICMP defaults,
 * device type names and monitor timings in milliseconds.
 */
package com.braritro.powerpro.monitorserver;

public interface Constants {

	/**
	 * Order matches the SNMPv1 generic-trap values 0 to 6, so index 0 is coldStart and index 6 is
	 * enterpriseSpecific.
	 */
	public static final String[] genericTraps = { "coldStart", "warmStart",
			"linkDown", "linkUp", "authenticationFailure", "egpNeighborLoss",
			"enterpriseSpecific" };

	public static final int SYNCHRONIZED_WITH_POWERPRO = 1;
	public static final int UNSYNCHRONIZED_WITH_POWERPRO = 0;
	public static final int DEFAULT_TIMEOUT = 5000;
	public static final int DEFAULT_RETRY = 4;
	public static final int DEFAULT_SNMP_RETRY = 0;
	public static final int DEFAULT_ICMP_RETRY = 1;
	public static final int DEFAULT_ICMP_TIMEOUT = 3000;
	public static final int DEFAULT_SNMP_TIMEOUT = 500;
	public static final int DEFAULT_SNMP_PORT = 161;
	public static final String DEFAULT_READ_COMUNITY = "public";
	public static final String DEFAULT_WRITE_COMUNITY = "private";
	public static final String DEFAULT_OID = "1.3.6.1.2.1.1.1";
	public static final String CMTS_DEVICE_TYPE_NAME = "CmtsDto";
	public static final String SNMP_DEVICE_TYPE_NAME = "SNMPNetworkDeviceDto";

	/**
	 * 1000 * 60 * 5 = 300000 ms, five minutes.
	 */
	public static final long DEVICE_MONITOR_TIMEOUT = 1000 * 60 * 5;
	/**
	 * Five minutes plus two minutes, 420000 ms.
	 */
	public static final long DEFAULT_MONITOR_THREAD_EXPIRING_TIME = (1000 * 60 * 5) + (1000 * 60 * 2);
	public static final long DEFAULT_MONITOR_THREAD_EXTRA_TIME = (1000 * 60 * 5);

}
