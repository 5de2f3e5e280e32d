/*
 * Manages periodic SNMP monitoring threads for CMTS devices. At start-up it subscribes to
 * "CmtsDto" messages and registers one CMTSMonitoringThread for each stored CMTS device. After
 * that, a process-ping packet starts or stops the thread of a single device, and every other
 * packet is left to the base class. To remove a thread, its id is rebuilt with
 * CMTSMonitoringThread.constructThreadId from a packet built from the device id.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.powerpro.internet.mserver.InfoPacket;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.request.ServerProcessPingPacket;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;
import com.braritro.powerpro.monitorserver.devices.BaseDeviceMonitoring;
import com.braritro.powerpro.monitorserver.dto.DeviceDTO;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.picocontainer.annotations.Inject;

/**
 * Represents CMTS snmp monitoring class. Invokes instantiation of snmp monitoring threads associated with perticular CMTS device
 */
public class CMTSDeviceMonitoring extends BaseDeviceMonitoring {
    private static final Logger LOGGER = Logger.getLogger(CMTSDeviceMonitoring.class.getName());

    @Inject
    private MonitoringMessageProcessor msgProcessor;
    @Inject
    private SnmpPoolManager snmpPoolManager;

    /**
     * Register CMTS monitoring task.
     */
    @PostConstruct
    public void start() {
        msgProcessor.addListener("CmtsDto", this);
        // The try wraps the whole loop, so an exception for one device ends registration for the
        // devices after it. A null packet, by contrast, skips only that device.
        try {
            List<DeviceDTO> devices = getMonitoringManager().getDevicesByType("CmtsDto");
            LOGGER.fine(String.format("There are %1$d CMTS devices to monitor", devices.size()));
            for (DeviceDTO dto : devices) {
                DeviceOIDParameterPacket packet = snmpPoolManager.constructDeviceOIDParameterPacket(dto.getId(), null, null);
                if (packet == null) {
                    continue;
                }
                // A configured timeout of 0 or less becomes 300000 ms, while 120000 would be kept
                // as is.
                CMTSMonitoringThread thread = new CMTSMonitoringThread(packet, dto.getMonitorParamsTimeout() > 0 ? dto.getMonitorParamsTimeout() : 300000L, dto.getMonitorIteration(), snmpPoolManager);
                thread.setSnmpPoolManager(snmpPoolManager);
                // Start-up registration passes true, while a restart in
                // changeCMTSMonitorThreadState passes false.
                snmpPoolManager.registerThread(thread, true);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * When started is true, a fresh thread is built from the device's current settings. When it is
     * false, the thread whose id the packet yields is removed. Failures, including a device lookup
     * error, are only logged.
     */
    public void changeCMTSMonitorThreadState(Integer deviceId, boolean started) {
        try {
            DeviceOIDParameterPacket packet = snmpPoolManager.constructDeviceOIDParameterPacket(deviceId, null, null);
            if (packet == null) {
                return;
            }

            if (started) {
                LOGGER.fine(String.format("Starting CMTS monitoring thread for IP %1$s", packet.getIpAddress()));

                DeviceDTO dto = getMonitoringManager().getDevice(deviceId);
                CMTSMonitoringThread thread = new CMTSMonitoringThread(packet, dto.getMonitorParamsTimeout() > 0 ? dto.getMonitorParamsTimeout() : 300000L, dto.getMonitorIteration(), snmpPoolManager);
                snmpPoolManager.registerThread(thread, false);
            } else {
                LOGGER.fine(String.format("Stopping CMTS monitoring thread for IP %1$s", packet.getIpAddress()));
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
            // The value of isMonitorDevSpecParams gives the wanted state of the device's thread.
            changeCMTSMonitorThreadState(processPacket.getDeviceId(), processPacket.isMonitorDevSpecParams());
        } else {
            super.processPacket(packet);
        }
    }
}
