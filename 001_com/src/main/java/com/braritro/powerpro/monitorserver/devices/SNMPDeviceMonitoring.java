/*
 * Starts and stops periodic SNMP traffic monitoring tasks for SNMP devices. At container start-up
 * it subscribes to "SNMPNetworkDeviceDto" and "CableModemDto" messages. It then registers a
 * traffic thread with the injected SNMP pool manager for every stored device of type
 * "SNMPNetworkDeviceDto". Later, a process-ping packet for a device either registers a fresh
 * thread or removes the running one by its id. All other packets go to the base class, which
 * handles SNMP parameter requests and ICMP ping packets.
 */
package com.braritro.powerpro.monitorserver.devices;

import com.braritro.powerpro.internet.mserver.InfoPacket;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.request.ServerProcessPingPacket;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;
import com.braritro.powerpro.monitorserver.dto.DeviceDTO;
import com.braritro.powerpro.monitorserver.snmp.SNMPTrafficMonitoringThread;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.picocontainer.annotations.Inject;

/**
 * SNMP device monitoring class. Registers and controls SNMP traffic monitoring tasks for SNMP devices.
 */

public class SNMPDeviceMonitoring extends BaseDeviceMonitoring {

    private static final Logger LOGGER = Logger.getLogger(SNMPDeviceMonitoring.class.getName());

    @Inject
    private MonitoringMessageProcessor msgProcessor;

    /**
     * When the pool manager returns a null packet, the call returns without registering or
     * removing anything.
     */
    private void changeSNMPTrafficMonitorTaskState(Integer deviceId, boolean state) {
        try {
            DeviceOIDParameterPacket packet = snmpPoolManager.constructDeviceOIDParameterPacket(deviceId, null, null);
            if (packet == null) {
                return;
            }

            if (state) { //restart operation
                DeviceDTO dto = getMonitoringManager().getDevice(deviceId);
                // A configured timeout of 0 or less falls back to 300000 ms, so 60000 stays 60000
                // and 0 becomes 300000.
                SNMPTrafficMonitoringThread thread = new SNMPTrafficMonitoringThread(packet,
                        dto.getMonitorParamsTimeout() > 0 ? dto.getMonitorParamsTimeout() : 300000L,
                        dto.getMonitorIteration());
                snmpPoolManager.registerThread(thread, false);
            } else { //stop operation
                // The id is rebuilt from a freshly constructed packet, so it matches the running
                // thread only if constructThreadId yields the same text for both packets.
                snmpPoolManager.removeThread(SNMPTrafficMonitoringThread.constructThreadId(packet));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Inject
    private SnmpPoolManager snmpPoolManager;

    @PostConstruct
    public void startSNMPTrafficMonitorTask() {
        msgProcessor.addListener("SNMPNetworkDeviceDto", this);
        msgProcessor.addListener("CableModemDto", this);

        // The try wraps the whole loop, so an exception for one device ends registration for every
        // device after it.
        try {
            List<DeviceDTO> devices = getMonitoringManager().getDevicesByType("SNMPNetworkDeviceDto");
            for (DeviceDTO dto : devices) {
                DeviceOIDParameterPacket packet = snmpPoolManager.constructDeviceOIDParameterPacket(dto.getId(), null, null);
                if (packet == null) {
                    // As in the CMTS startup loop, a null packet skips only this device, so
                    // devices after it are still registered.
                    continue;
                }

                SNMPTrafficMonitoringThread thread = new SNMPTrafficMonitoringThread(packet,
                        dto.getMonitorParamsTimeout() > 0 ? dto.getMonitorParamsTimeout() : 300000L,
                        dto.getMonitorIteration());
                snmpPoolManager.registerThread(thread, true);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    public void processPacket(InfoPacket packet) {
        if (packet instanceof ServerProcessPingPacket) {  //server ping
            ServerProcessPingPacket processPacket = (ServerProcessPingPacket) packet;
            // The value of isMonitorDevSpecParams sets the direction: true restarts the task and
            // false stops it.
            changeSNMPTrafficMonitorTaskState(processPacket.getDeviceId(), processPacket.isMonitorDevSpecParams());
        } else {
            super.processPacket(packet);
        }
    }

}
