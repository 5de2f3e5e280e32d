/*
 * Runs a single interface status query for one device. When the query returns a packet, the thread
 * stamps it with the device and queue ids and sends it through MonitoringMessageProcessor. There
 * is no loop, so the task ends after that one query. SnmpPoolManager removes any task with the id
 * from constructThreadId before starting a new one.
 */
package com.braritro.powerpro.monitorserver.snmp.devices;

import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.response.InterfaceStatusPacket;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;
import com.braritro.powerpro.monitorserver.snmp.PoolTaskThread;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InterfaceStatusMonitoringThread extends PoolTaskThread {

    private static final Logger logger = Logger.getLogger(InterfaceStatusMonitoringThread.class.getName());

    public InterfaceStatusMonitoringThread(DeviceOIDParameterPacket packet, long timeout) {
        super(packet, timeout);
    }

    /**
     * Device 5 with name "InterfaceStatusThread" and queue 7 gives
     * "Monitor:5:InterfaceStatusThread:7". Without a queue id the id ends at the last colon.
     */
    public static String constructThreadId(DeviceOIDParameterPacket packet, String explicitThrId) {
        String id = "Monitor:" + packet.getDeviceId() + ":";
        id += explicitThrId + ":";
        if (packet.getQueueId() != null) {
            id += packet.getQueueId();
        }
        return id;
    }

    @Override
    protected String getIdString() {
        return constructThreadId((DeviceOIDParameterPacket) getPacket(), "InterfaceStatusThread");
    }

    @Override
    public void run() {
        try {
            // Extends the expiry by 420000 ms, although run performs only one query.
            incrementThreadExpiring(7 * 60000);
            InterfaceStatusMonitor snmpMonitor = new InterfaceStatusMonitor((DeviceOIDParameterPacket) getPacket());
            InterfaceStatusPacket monitorPacket = snmpMonitor.getInterfaceStatus();
            // A null result sends nothing.
            if (monitorPacket != null) {
                monitorPacket.setDeviceId(getPacket().getDeviceId());
                monitorPacket.setQueueId(getPacket().getQueueId());
                // The flag is true only when the request came with a queue id.
                MonitoringMessageProcessor.getInstance().sendInfoPacket(monitorPacket, getPacket().getQueueId() != null);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
