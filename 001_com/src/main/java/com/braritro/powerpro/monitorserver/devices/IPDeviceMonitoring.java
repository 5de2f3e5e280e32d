/*
 * Puts IP network devices on plain ICMP ping monitoring. Once the container has injected its
 * fields, it subscribes to "IPNetworkDeviceDto" messages and hands each ping packet to the
 * ping-thread logic in the base class.
 */
package com.braritro.powerpro.monitorserver.devices;

import com.braritro.powerpro.internet.mserver.InfoPacket;
import com.braritro.powerpro.monitoring.mserver.request.ServerPingPacket;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.picocontainer.annotations.Inject;

/**
 * IP device monitoring class. Invokes for processing ICMP ping requests .
 */

public class IPDeviceMonitoring extends BaseDeviceMonitoring {

    private static final Logger LOGGER = Logger.getLogger(IPDeviceMonitoring.class.getName());

    @Inject
    private MonitoringMessageProcessor msgProcessor;

    @PostConstruct
    public void start() {
        msgProcessor.addListener("IPNetworkDeviceDto", this);
    }

    @Override
    public void processPacket(InfoPacket packet) {
        try {
            if (packet instanceof ServerPingPacket) {
                ServerPingPacket pingPacket = (ServerPingPacket) packet;
                // Forcing type 1 here means the base method never takes its type-2 path, which
                // looks up the device configuration.
                pingPacket.setPingType(1);
                invokeChangePingThreadState(pingPacket);
            }
        } catch (Exception ex) {
            // Failures are logged rather than thrown to the caller.
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

}
