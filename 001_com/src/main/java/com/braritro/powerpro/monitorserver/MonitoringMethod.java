/*
 * Abstract base for checking whether a device at an address is live, holding a timeout and retry
 * count that subclasses can read.
 */
package com.braritro.powerpro.monitorserver;

import java.net.UnknownHostException;

public abstract class MonitoringMethod {

	protected int timeout;
	protected int retry;

	public MonitoringMethod(int timeout, int retry) {
		// Only zero falls back to 5000; negative timeouts are kept as given.
		this.timeout = (timeout != 0 ? timeout : 5000);
		// Negative retry counts become 4, while zero is kept.
		this.retry = (retry < 0 ? 4 : retry);
	}

	public abstract boolean isDeviceLive(String ipAddress, Object config, Object parameters) throws Exception, InterruptedException, UnknownHostException;
}
