/*
 * Handles cable modem search requests. After start-up it subscribes to messages named after
 * CableModemDto. For each FindModemRequest it creates a FindModemThread with the pool manager, the
 * syslog packet processor and the monitoring manager, and registers that thread in the SNMP pool.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.powerpro.cablemodem.client.dto.CableModemDto;
import com.braritro.powerpro.cablemodem.mserver.FindModemRequest;
import com.braritro.powerpro.internet.mserver.InfoPacket;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;
import com.braritro.powerpro.monitorserver.devices.BaseDeviceMonitoring;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;
import com.braritro.powerpro.monitorserver.syslog.ProcessPacketThread;

import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.picocontainer.annotations.Inject;

/**
 * Represents CM snmp monitoring class. Invokes instantiation of snmp monitoring threads associated with perticular cable modem
 */
public class CMDeviceMonitoring extends BaseDeviceMonitoring {
    /**
     * Package-visible, so CMTSFindIndexByIpThread can log through it.
     */
    final static Logger LOGGER = Logger.getLogger(CMDeviceMonitoring.class.getName());
    @Inject
    private SnmpPoolManager snmpPoolManager;
    @Inject
    private MonitoringMessageProcessor msgProcessor;
    @Inject
    private ProcessPacketThread sysLogPacketProcessor;

    @PostConstruct
    public void start() {
        msgProcessor.addListener(CableModemDto.class.getSimpleName(), this);
    }

    @Override
    public void processPacket(InfoPacket packet) {
        // Any other packet type is ignored here and is not passed to the base class.
        if (packet instanceof FindModemRequest) {

            FindModemRequest processPacket = (FindModemRequest) packet;
            // Each request gets its own thread, with a timeout argument of 10000 ms.
            FindModemThread thread = new FindModemThread(snmpPoolManager, sysLogPacketProcessor, getMonitoringManager(), processPacket, 10000L);
            snmpPoolManager.registerThread(thread, true);
        }
    }
}
