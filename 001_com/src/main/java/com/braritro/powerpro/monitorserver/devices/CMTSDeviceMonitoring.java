/*
 * Starts and stops one CMTS polling thread per CMTS device, all kept in the shared
 * SnmpPoolManager. After injection, start subscribes this object under "CmtsDto" and registers a
 * thread for every device of that type. Later, ServerProcessPingPacket messages reach
 * processPacket and either register a new thread or remove the running one by its id. Packets of
 * any other kind go to the base class handling.
 */
package com.braritro.powerpro.monitorserver.devices;

import com.braritro.powerpro.internet.mserver.InfoPacket;
import com.braritro.powerpro.monitoring.mserver.reqeust.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.reqeust.ServerProcessPingPacket;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;
import com.braritro.powerpro.monitorserver.dto.DeviceDTO;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.picocontainer.annotations.Inject;

public class CMTSDeviceMonitoring extends BaseDeviceMonitoring {

    private static final Logger LOGGER = Logger.getLogger(CMTSDeviceMonitoring.class.getName());
    @Inject
    private MonitoringMessageProcessor msgProcessor;
    @Inject
    private SnmpPoolManager snmpPoolManager;

    @PostConstruct
    public void start() {
        msgProcessor.addListener("CmtsDto", this);

        // One try wraps the whole loop, so an exception for one device is logged and no threads
        // are created for the devices after it.
        try {
            List<DeviceDTO> devices = getMonitoringManager().getDevicesByType("CmtsDto");
            LOGGER.fine(String.format("There are %1$d CMTS devices to monitor", devices.size()));

            for (DeviceDTO dto : devices) {
                DeviceOIDParameterPacket packet = snmpPoolManager.constructDeviceOIDParameterPacket(dto.getId(), null);
                // A null packet means the pool manager built no monitoring parameters for this
                // device, so the device is skipped and the loop goes on to the next.
                if (packet == null) {
                    continue;
                }

                // A timeout of zero or less falls back to 1000 * 60 * 5 = 300000, and the device's
                // stored iteration count is passed on so that numbering continues from it.
                CMTSMonitoringThread thread = new CMTSMonitoringThread(packet,
                        dto.getMonitorParamsTimeout() > 0 ? dto.getMonitorParamsTimeout() : 1000 * 60 * 5,
                        dto.getMonitorIteration(), snmpPoolManager);
                thread.setSnmpPoolManager(snmpPoolManager);
                // Threads created at start-up are registered with true; those created later in
                // changeCMTSMonitorThreadState are registered with false.
                snmpPoolManager.registerThread(thread, true);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public void changeCMTSMonitorThreadState(Integer deviceId, boolean started) {
        try {
            // Both branches need the packet: one to build the new thread, the other to rebuild the
            // id under which the running thread was registered.
            DeviceOIDParameterPacket packet = snmpPoolManager.constructDeviceOIDParameterPacket(deviceId, null);
            if (packet == null) {
                return;
            }

            if (started) {
                DeviceDTO dto = getMonitoringManager().getDevice(deviceId);

                CMTSMonitoringThread thread = new CMTSMonitoringThread(packet,
                        dto.getMonitorParamsTimeout() > 0 ? dto.getMonitorParamsTimeout() : 1000 * 60 * 5,
                        dto.getMonitorIteration(), snmpPoolManager);
                snmpPoolManager.registerThread(thread, false);
            } else {
                // The id comes from CMTSMonitoringThread.constructThreadId, the same value the
                // thread returns from getIdString, so removal matches only when the device id and
                // queue id equal those used at registration.
                snmpPoolManager.removeThread(CMTSMonitoringThread.constructThreadId(packet));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    public void processPacket(InfoPacket packet) {
        if (packet instanceof ServerProcessPingPacket) {
            ServerProcessPingPacket processPacket = (ServerProcessPingPacket) packet;
            // isMonitorDevSpecParams picks the direction: true registers a new thread and false
            // removes the existing one.
            changeCMTSMonitorThreadState(processPacket.getDeviceId(), processPacket.isMonitorDevSpecParams());
        } else {
            super.processPacket(packet);
        }
    }
}
