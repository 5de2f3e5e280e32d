/*
 * Repeatedly polls SNMP parameters for one device packet until the thread is stopped or
 * interrupted. Each round first asks the inherited message queue check whether to skip polling. It
 * then polls through a single SNMPTrafficMonitor built once at start, and sleeps for the current
 * timeout. Any exception ends the loop and is logged at SEVERE.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.monitoring.mserver.reqeust.DeviceOIDParameterPacket;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

public class SNMPTrafficMinitoringThread extends BaseMonitoringThread {

    private static final Logger logger = Logger.getLogger(SNMPTrafficMinitoringThread.class.getName());
    private int monitorIteration;
    long originalTimeOut;

    /**
     * For device 7 with no queue id this gives "SNMP:7:"; with queue id q1 it gives "SNMP:7:q1".
     * The trailing colon is kept either way.
     */
    public static String constructThreadId(DeviceOIDParameterPacket packet) {
        String id = "SNMP" + ":" + packet.getDeviceId() + ":";
        if (packet.getQueueId() != null) {
            id += packet.getQueueId();
        }
        return id;
    }

    public SNMPTrafficMinitoringThread(DeviceOIDParameterPacket packet, long timeout, int monitorIteration) throws NamingException {
        super(packet, timeout);
        this.monitorIteration = monitorIteration;
    }

    @Override
    protected String getIdString() {
        return constructThreadId((DeviceOIDParameterPacket) getPacket());
    }

    @Override
    public void run() {
        boolean skipThisRound = false;
        // Captured once, so the queue check keeps using the starting timeout even though each
        // sleep re-reads getTimeout().
        originalTimeOut = getTimeout();
        try {
            SNMPTrafficMonitor snmpTrafficMonitor = new SNMPTrafficMonitor((DeviceOIDParameterPacket) getPacket(), monitorIteration);
            while (!isStoped()) {
                skipThisRound = checkMessageQueue(originalTimeOut);
                if (!skipThisRound) {
                    snmpTrafficMonitor.getOIDParameters();
                }
                try {
                    Thread.sleep(getTimeout());
                } catch (InterruptedException ex) {
                    stopThread();
                    break;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
