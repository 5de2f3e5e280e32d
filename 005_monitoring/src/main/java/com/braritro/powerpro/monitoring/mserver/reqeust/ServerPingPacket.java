package com.braritro.powerpro.monitoring.mserver.reqeust;

/**
 * Ping request. timeout and maxHops are boxed and stay null unless set, while packetSize is a
 * primitive.
 */
public class ServerPingPacket extends DeviceRequestPacket {

	private Integer timeout, maxHops, pingCount;
	private int packetSize;
	private Long minWaitTime;
	private boolean processPing;
	
	/**
	 * Ping codes start at 1, so an unset pingType of 0 matches neither constant.
	 * ServerProcessPingPacket numbers these kinds from 0, so its values cannot be reused here.
	 */
	public static final int ICMP_PING = 1;
	public static final int SNMP_PING = 2;
	
	private int pingType;
	
	/**
	 * Default constructor
	 */
	public ServerPingPacket()
	{
		pingCount = new Integer(5);
		packetSize = 128;
	}

	/**
	 * @return the timeout
	 */
	public Integer getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the minWaitTime
	 */
	public Long getMinWaitTime() {
		return minWaitTime;
	}

	/**
	 * @param minWaitTime the minWaitTime to set
	 */
	public void setMinWaitTime(Long minWaitTime) {
		this.minWaitTime = minWaitTime;
	}

	/**
	 * @return the pingCount
	 */
	public Integer getPingCount() {
		return pingCount;
	}

	/**
	 * @param pingCount the pingCount to set
	 */
	public void setPingCount(Integer pingCount) {
		this.pingCount = pingCount;
	}

	/**
	 * @return the packetSize
	 */
	public int getPacketSize() {
		return packetSize;
	}

	/**
	 * @param packetSize the packetSize to set
	 */
	public void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
	}

	/**
	 * @return the maxHops
	 */
	public Integer getMaxHops() {
		return maxHops;
	}

	/**
	 * @param maxHops the maxHops to set
	 */
	public void setMaxHops(Integer maxHops) {
		this.maxHops = maxHops;
	}

	/**
	 * @param pingType the pingType to set
	 */
	public void setPingType(int pingType) {
		this.pingType = pingType;
	}

	/**
	 * @param processPing the processPing to set
	 */
	public void setProcessPing(boolean processPing) {
		this.processPing = processPing;
	}

	/**
	 * @return the pingType
	 */
	public int getPingType() {
		return pingType;
	}

	/**
	 * @return the processPing
	 */
	public boolean isProcessPing() {
		return processPing;
	}
}
