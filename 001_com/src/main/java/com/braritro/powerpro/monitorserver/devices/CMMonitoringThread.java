/*
 * Runs one SNMP read for a cable-modem device as a pool task, giving a new CMMonitor the task's
 * packet, iteration number and a shared result list.
 */
package com.braritro.powerpro.monitorserver.devices;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.reqeust.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.reqeust.DeviceRequestPacket;
import com.braritro.powerpro.monitorserver.snmp.PoolTaskThread;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CMMonitoringThread extends PoolTaskThread {
	private final static Logger logger = Logger.getLogger(CMMonitoringThread.class.getName());
	private Integer monitorIteration;
	private ArrayList<OIDParameterVariable> oids;

	/**
	 * Builds "CM:" + deviceId + ":" and adds the queue id when it is present. For example, device
	 * 42 with no queue id gives "CM:42:".
	 */
	public static String constructThreadId(DeviceRequestPacket packet) {
		String id = "CM:" + packet.getDeviceId() + ":";
		if (packet.getQueueId() != null) {
			id += packet.getQueueId();
		}
		return id;
	}

	public CMMonitoringThread(DeviceOIDParameterPacket packet,
			Integer monitorIteration, ArrayList<OIDParameterVariable> oids) {
		// Passes the value 420,000 (1000 * 60 * 7) to the pool task base.
		super(packet, 1000L * 60 * 7);
		this.oids = oids;
		this.monitorIteration = monitorIteration;
	}

	@Override
	public void run() {
		try {
			// A new monitor is built on every run. Values are appended to the list given to the
			// constructor, so whoever supplied that list sees them.
			CMMonitor cmMonitor = new CMMonitor(
					(DeviceOIDParameterPacket) getPacket(), monitorIteration);
			cmMonitor.readMonitoringValues(oids);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}

	@Override
	protected String getIdString() {
		return constructThreadId(getPacket());
	}

}
