/*
 * Polls one device's interface table. It sends the columns from initOIDSubtree once, then the
 * columns from getIfTable every timeout ms, each as an "IF_TABLE" packet, until the thread is
 * stopped, interrupted or expired. Its id comes from SNMPMonitoringThread's id builder with
 * "ifTableThread"; SnmpPoolManager relies on that id to replace the task or extend its expiry.
 */
package com.braritro.powerpro.monitorserver.snmp.devices;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.devices.SNMPMonitoringThread;
import com.braritro.powerpro.monitorserver.snmp.PoolTaskThread;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IFTableMonitoringThread extends PoolTaskThread {

    private static final Logger logger = Logger.getLogger(IFTableMonitoringThread.class.getName());

    public IFTableMonitoringThread(DeviceOIDParameterPacket packet, long timeout) {
        super(packet, timeout);
    }

    @Override
    protected String getIdString() {
        return SNMPMonitoringThread.constructThreadId((DeviceOIDParameterPacket) getPacket(), "ifTableThread");
    }

    @Override
    public void run() {
        try {
            // Adds 7 × 60000 = 420000 ms to the expiry before the first read.
            // SnmpPoolManager.updateThreadExpiring adds 300000 more for each matching request.
            incrementThreadExpiring(7 * 60000);
            IFTableMonitor ifTableMonitor = new IFTableMonitor((DeviceOIDParameterPacket) getPacket());
            // A failed read gives an empty list, which is still sent.
            List<OIDParameterVariable> result = ifTableMonitor.initOIDSubtree();
            sendOidVariablePacket("IF_TABLE", getPacket().getDeviceId(), null, result, null);
            while (!isStopped()) {
                result = ifTableMonitor.getIfTable();
                sendOidVariablePacket("IF_TABLE", getPacket().getDeviceId(), null, result, null);
                // Expiry is checked only after a send, so an expired task still delivers one last
                // update.
                if (isExpired()) {
                    return;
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
