/*
 * Routes monitoring start and stop requests to the injected SNMP pool manager. A device id
 * switches a device monitor task on or off, and a status packet either extends an existing SNMP
 * task or adds a new one. Each constructed instance stores itself in a static field that
 * getInstance exposes.
 */
package com.braritro.powerpro.monitorserver;

import com.braritro.powerpro.monitoring.mserver.request.RequestStatusPacket;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;

import java.io.Serializable;
import java.util.logging.Logger;

import javax.annotation.PreDestroy;

import org.picocontainer.annotations.Inject;

public class DeviceMonitoring {

    private static final Logger logger = Logger.getLogger(DeviceMonitoring.class.getName());
    private static DeviceMonitoring instance;

    @Inject
    private SnmpPoolManager snmpPoolManager;
    
    public DeviceMonitoring() {
        // The most recently constructed instance replaces any earlier one, and getInstance returns
        // null until a constructor has run.
        instance = this;
    }

    public static DeviceMonitoring getInstance() {
        return instance;
    }

    public void changeDeviceMonitorThreadState(Integer deviceId, boolean started) {
        if (started) {
            snmpPoolManager.addDeviceMonitorTask(deviceId);
        } else {
            snmpPoolManager.removeDeviceMonitorTask(deviceId);
        }
    }

    public void changeSnmpThreadState(Serializable packet) {
        RequestStatusPacket statusPacket = (RequestStatusPacket) packet;
        // Packet type 1 extends an existing task's expiry, and any other type adds a new SNMP
        // task; a packet that is not a RequestStatusPacket fails the cast above.
        if (statusPacket.getRequestPacketType() == 1) {
            snmpPoolManager.updateThreadExpiring(statusPacket);
        } else {
            snmpPoolManager.addSNMPMonitorTask(statusPacket);
        }
    }

    @PreDestroy
    public void stop() throws Exception {
        logger.info("Monitoring service stopping...");
    }
    
}
