/*
 * Runs one device's SNMP parameter request repeatedly in the pool. Each round polls the packet's
 * OIDs, then checks expiry and sleeps for the configured timeout. The thread's pool id is built
 * from the device id, the sorted requested OIDs and the queue id, so the same request always gives
 * the same id.
 */
package com.braritro.powerpro.monitorserver.devices;

import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.snmp.PoolTaskThread;
import com.braritro.powerpro.monitorserver.snmp.SNMPRequestMonitor;

import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.smi.VariableBinding;

/**
 * SNMP monitoring threads controls execution of periodical task of monitoring device parameters.
 */
public class SNMPMonitoringThread extends PoolTaskThread {

    private static final Logger logger = Logger.getLogger(SNMPMonitoringThread.class.getName());

    /**
     * Constructor.
     */
    public SNMPMonitoringThread(DeviceOIDParameterPacket packet, long timeout) {
        super(packet, timeout);
    }

    static public String constructThreadId(DeviceOIDParameterPacket packet, String explicitThrId) {
        String oid = null;
        StringBuilder id = new StringBuilder("Monitor:" + packet.getDeviceId() + ":");
        // The TreeSet sorts and de-duplicates the OID strings, so parameter order doesn't change
        // the id. For example, device 7 asking for 1.3.6.1.2 then 1.3.6.1.1 with queue id q gets
        // the id "Monitor:7:1.3.6.1.1:1.3.6.1.2:q".
        Set<String> oids = new TreeSet<>();
        if (explicitThrId == null && packet.getOidParameters() != null) {
            for (VariableBinding element : packet.getOidParameters()) {
                oid = element.getOid().toString();
                oids.add(oid);
            }
            for (String oidstr : oids) {
                id.append(oidstr).append(":");
            }
        } else {
            id.append(explicitThrId).append(":");
        }
        if (packet.getQueueId() != null) {
            id.append(packet.getQueueId());
        }
        return id.toString();
    }

    @Override
    protected String getIdString() {
        return constructThreadId((DeviceOIDParameterPacket) getPacket(), null);
    }

    @Override
    public void run() {
        try {
            // A queued request passes 420000 ms. Without a queue id, the negated current time in
            // milliseconds is passed instead.
            incrementThreadExpiring(
                (getPacket().getQueueId() != null
                    ? 420000L : -System.currentTimeMillis())); /* Maximum expiration period for its time being*/

            SNMPRequestMonitor snmpMonitor = new SNMPRequestMonitor((DeviceOIDParameterPacket) getPacket());

            while (!isStopped()) {
                snmpMonitor.monitorDeviceParameters();
                // Expiry is checked only after a poll, so at least one request runs before expiry
                // ends the loop.
                if (isExpired()) {
                    return;
                }

                try {
                    Thread.sleep(getTimeout());
                } catch (InterruptedException ex) {
                    // An interrupt during the sleep marks the thread stopped and ends it at once.
                    stopThread();
                    return;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

}
