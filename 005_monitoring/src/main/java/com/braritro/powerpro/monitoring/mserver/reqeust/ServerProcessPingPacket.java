package com.braritro.powerpro.monitoring.mserver.reqeust;

/**
 * Settings for ongoing ping and parameter monitoring of a device. All fields are primitives, so
 * timeouts default to 0 and flags to false.
 */
public class ServerProcessPingPacket extends DeviceRequestPacket {

	private boolean processPingDevice;
	private int pingType;
	private boolean monitorDevSpecParams;
	private long monitorParamsTimeout, 
		processPingDeviceTimeout;
	
	/**
	 * Here ICMP is 0, so an unset pingType means ICMP, not NO_PING. These codes are off by one
	 * from ServerPingPacket.
	 */
	public static final int NO_PING = -1;
	public static final int ICMP_PING = 0;
	public static final int SNMP_PING = 1;
	
	/**
	 * @param processPingDevice the processPingDevice to set
	 */
	public void setProcessPingDevice(boolean processPingDevice) {
		this.processPingDevice = processPingDevice;
	}

	/**
	 * @return the processPingDevice
	 */
	public boolean isProcessPingDevice() {
		return processPingDevice;
	}

	/**
	 * @param pingType the pingType to set
	 */
	public void setPingType(int pingType) {
		this.pingType = pingType;
	}

	/**
	 * @param monitorDevSpecParams the monitorDevSpecParams to set
	 */
	public void setMonitorDevSpecParams(boolean monitorDevSpecParams) {
		this.monitorDevSpecParams = monitorDevSpecParams;
	}

	/**
	 * @param monitorParamsTimeout the monitorParamsTimeout to set
	 */
	public void setMonitorParamsTimeout(long monitorParamsTimeout) {
		this.monitorParamsTimeout = monitorParamsTimeout;
	}

	/**
	 * @param processPingDeviceTimeout the processPingDeviceTimeout to set
	 */
	public void setProcessPingDeviceTimeout(long processPingDeviceTimeout) {
		this.processPingDeviceTimeout = processPingDeviceTimeout;
	}

	/**
	 * @return the pingType
	 */
	public int getPingType() {
		return pingType;
	}

	/**
	 * @return the monitorDevSpecParams
	 */
	public boolean isMonitorDevSpecParams() {
		return monitorDevSpecParams;
	}

	/**
	 * @return the monitorParamsTimeout
	 */
	public long getMonitorParamsTimeout() {
		return monitorParamsTimeout;
	}

	/**
	 * @return the processPingDeviceTimeout
	 */
	public long getProcessPingDeviceTimeout() {
		return processPingDeviceTimeout;
	}
}
