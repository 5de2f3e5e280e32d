package com.braritro.powerpro.monitoring.mserver.reqeust;

import java.util.Collection;

/**
 * Shared base for status requests and results. timeout is a primitive and is 0 when not set,
 * unlike the boxed timeouts in other packets.
 */
public class RequestStatusPacket extends DeviceRequestPacket {

	private long timeout;
	/**
	 * Here the OIDs are plain strings, not OIDParameterVariable entries.
	 */
	private Collection<String> oidParameters;
	private boolean deviceMonitoringActive;
	
	/**
	 * @return the timeout
	 */
	public long getTimeout() {
		return timeout;
	}
	
	/**
	 * @return the oidParameters
	 */
	public Collection<String> getOidParameters() {
		return oidParameters;
	}

	/**
	 * @return the deviceMonitoringActive
	 */
	public boolean isDeviceMonitoringActive() {
		return deviceMonitoringActive;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * @param oidParameters the oidParameters to set
	 */
	public void setOidParameters(Collection<String> oidParameters) {
		this.oidParameters = oidParameters;
	}

	/**
	 * @param deviceMonitoringActive the deviceMonitoringActive to set
	 */
	public void setDeviceMonitoringActive(boolean deviceMonitoringActive) {
		this.deviceMonitoringActive = deviceMonitoringActive;
	}
}
