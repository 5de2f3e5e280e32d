/*
 * Runs a CMTSMonitor on its own thread and polls the CMTS once per timeout until stopped.
 * constructThreadId gives the thread's id, and CMTSDeviceMonitoring uses the same id to remove it.
 */
package com.braritro.powerpro.monitorserver.devices;

import com.braritro.powerpro.monitoring.mserver.reqeust.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.snmp.BaseMonitoringThread;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

public class CMTSMonitoringThread extends BaseMonitoringThread {

    private static final Logger logger = Logger.getLogger(CMTSMonitoringThread.class.getName());
    private CMTSMonitor cmtsMonitor;

    /**
     * Example: device 7 with queue id 3 gives "CMTS:7:3", and with a null queue id gives
     * "CMTS:7:".
     */
    public static String constructThreadId(DeviceOIDParameterPacket packet) {
        String id = "CMTS:" + packet.getDeviceId() + ":";
        if (packet.getQueueId() != null) {
            id += packet.getQueueId();
        }

        return id;
    }

    public CMTSMonitoringThread(DeviceOIDParameterPacket packet, long timeout, int monitorIteration,
            SnmpPoolManager snmpPoolManager) throws NamingException {
        super(packet, timeout);
        // The monitor is built from the packet as the base class stores it.
        cmtsMonitor = new CMTSMonitor((DeviceOIDParameterPacket) getPacket(), monitorIteration, snmpPoolManager);
    }

    @Override
    protected String getIdString() {
        return constructThreadId((DeviceOIDParameterPacket) getPacket());
    }

    @Override
    public void run() {
        boolean skipThisRound = false;
        // The construction-time timeout is captured once and always passed to checkMessageQueue,
        // while the sleep reads getTimeout() again each round.
        long originalTimeOut = getTimeout();
        try {
            while (!isStoped()) {
                // A true result skips this round's SNMP poll, but the sleep still happens.
                skipThisRound = checkMessageQueue(originalTimeOut);
                if (!skipThisRound) {
                    this.cmtsMonitor.readMonitoringValues();
                }
                try {
                    Thread.sleep(getTimeout());
                } catch (InterruptedException ex) {
                    // An interrupt marks the thread stopped and leaves the loop.
                    this.stopThread();
                    break;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }  
    }

    public void setSnmpPoolManager(SnmpPoolManager snmpPoolManager) {
        cmtsMonitor.setSnmpPoolManager(snmpPoolManager);
    }
}
