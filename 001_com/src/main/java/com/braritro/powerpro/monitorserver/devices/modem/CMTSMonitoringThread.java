/*
 * Polls one CMTS once per timeout period until the thread is stopped, using a CMTSMonitor built
 * once in the constructor and forwarding each non-null reading with fillPacketAndSend. Each round
 * first consults the message queue, which may skip the read for that round. An interrupt during
 * any sleep stops the thread and ends run. Other exceptions are logged with the device IP and the
 * loop carries on.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.powerpro.cablemodem.mserver.CMTSMonitorInfo;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.snmp.BaseMonitoringThread;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

public class CMTSMonitoringThread extends BaseMonitoringThread {
    private static final Logger LOGGER = Logger.getLogger(CMTSMonitoringThread.class.getName());

    private CMTSMonitor cmtsMonitor;

    public CMTSMonitoringThread(DeviceOIDParameterPacket packet, long timeout, int monitorIteration, SnmpPoolManager snmpPoolManager) throws NamingException {
        super(packet, timeout);
        cmtsMonitor = new CMTSMonitor((DeviceOIDParameterPacket) getPacket(), monitorIteration, snmpPoolManager);
    }

    public static String constructThreadId(DeviceOIDParameterPacket packet) {
        // Example: device id 7 with queue id q1 gives "CMTS:7:q1"; without a queue id the trailing
        // colon stays, giving "CMTS:7:".
        String id = "CMTS:" + packet.getDeviceId() + ":";
        if (packet.getQueueId() != null) {
            id += packet.getQueueId();
        }
        return id;
    }

    @Override
    protected String getIdString() {
        return constructThreadId((DeviceOIDParameterPacket) getPacket());
    }

    @Override
    public void run() {
        // Read once before the loop and passed to checkMessageQueue, while the sleeps below read
        // getTimeout() again each round.
        long originalTimeOut = getTimeout();
        while (!isStopped()) {
            try {
                boolean skipThisRound = checkMessageQueue(originalTimeOut);
                long startTime = System.currentTimeMillis();
                if (!skipThisRound) {
                    CMTSMonitorInfo monitorInfo = cmtsMonitor.readMonitoringValues();
                    if (monitorInfo != null) {
                        fillPacketAndSend(getPacket().getDeviceId(), null, new ArrayList<>(), cmtsMonitor.getMonitorIteration(), monitorInfo);
                    }
                }
                try {
                    // Example: with a 5000 ms timeout, a round taking 1200 ms sleeps 3800 ms, and
                    // a round taking 5000 ms or more goes straight to the next one.
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    if (elapsedTime < getTimeout()) {
                        Thread.sleep(getTimeout() - elapsedTime);
                    }
                } catch (InterruptedException ex) {
                    stopThread();
                    return;
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage() + "\n" + getPacket().getIpAddress(), ex);
                try {
                    // After an error the whole timeout is waited without subtracting elapsed time,
                    // and a timeout of zero or less retries at once.
                    if (getTimeout() > 0) {
                        Thread.sleep(getTimeout());
                    }
                } catch (InterruptedException ie) {
                    stopThread();
                    return;
                }
            }
        }
    }

    public void setSnmpPoolManager(SnmpPoolManager snmpPoolManager) {
        cmtsMonitor.setSnmpPoolManager(snmpPoolManager);
    }
}
