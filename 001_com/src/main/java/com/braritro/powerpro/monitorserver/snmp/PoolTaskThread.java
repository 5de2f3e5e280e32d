/*
 * Base for pooled device tasks. It holds the request packet, a timeout, a stop flag, an id
 * computed once at construction and an expiry time, and it sends OID results back as response
 * packets through the monitoring message processor.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.agent.pool.PoolTask;
import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceRequestPacket;
import com.braritro.powerpro.monitoring.mserver.response.OIDResponsePacket;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;

import java.util.List;
import java.util.stream.Collectors;

public abstract class PoolTaskThread<T extends DeviceRequestPacket> implements PoolTask {
	private T packet;
	private long timeout;
	private boolean stopped = false;
	private String threadId;


	private long threadExpiring=0;

	public PoolTaskThread(T packet, long timeout) {
		this.packet = packet;
		this.timeout = timeout;
		// Calling the subclass getIdString from here works only because packet is already
		// assigned; the subclass's own fields are not yet initialized.
		this.threadId = getIdString();
		// The expiry starts at the creation time, so isExpired is true from the next millisecond
		// unless incrementThreadExpiring moves it forward.
		threadExpiring =System.currentTimeMillis();
	}

	protected boolean isExpired() {
		synchronized(this) {
			if ( threadExpiring > 0 && System.currentTimeMillis() > threadExpiring) {
				return true;
			}
		}
		return false;
	}


	protected abstract String getIdString();

	public T getPacket() {
		return packet;
	}

	public String getThreadId() {
		return threadId;
	}


	public void incrementThreadExpiring(long time) {
		synchronized(this) {
			// Replaces the expiry instead of extending it: a call with 300000 at time t expires at
			// t + 300000, whatever the earlier value was.
			threadExpiring  = System.currentTimeMillis() + time;
		}
	}
	protected boolean isStopped() {
		return stopped;
	}



	public void stopThread() {
		stopped = true;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	protected void sendOidVariablePacket(String requestMarker,Integer deviceId,String mac, List<OIDParameterVariable> oidList,
	 Integer monitorIteration) {
		fillPacketAndSend(deviceId,mac,oidList, monitorIteration,new OIDResponsePacket(requestMarker));
	}


	protected void fillPacketAndSend(Integer deviceId, String mac, List<OIDParameterVariable> oidList, Integer monitorIteration, OIDResponsePacket monitorPacket) {
		monitorPacket.setDeviceId(deviceId);
		monitorPacket.setMac(mac);
		monitorPacket.setQueueId(packet.getQueueId());
		if ( oidList != null ) {
			// Keys each variable by its OID text. Two variables with the same OID make
			// Collectors.toMap throw IllegalStateException.
			monitorPacket.getOidParameters().putAll(oidList.stream().collect(Collectors.toMap(v -> v.getVariableBinding().getOid().toString(), v -> v )));
		}
		monitorPacket.setMonitorIteration(monitorIteration);
		MonitoringMessageProcessor.getInstance().sendInfoPacket(monitorPacket, packet.getQueueId() != null);
	}
}
