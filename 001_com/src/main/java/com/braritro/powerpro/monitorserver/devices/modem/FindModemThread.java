/*
 * Runs a single modem search across all CMTS devices as a pool task and sends the result back as
 * an info packet through the shared message processor. It holds only the collaborators needed to
 * build a FindModemMonitor, which is created afresh on each run.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.powerpro.cablemodem.mserver.FindModemRequest;
import com.braritro.powerpro.cablemodem.mserver.FindModemResponse;
import com.braritro.powerpro.monitorserver.MonitoringManager;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;
import com.braritro.powerpro.monitorserver.snmp.PoolTaskThread;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;
import com.braritro.powerpro.monitorserver.syslog.ProcessPacketThread;

public class FindModemThread extends PoolTaskThread<FindModemRequest> {
    private SnmpPoolManager snmpPoolManager;
    private ProcessPacketThread sysLogPacketProcessor;
    private MonitoringManager monitoringManager;

    FindModemThread(SnmpPoolManager snmpPoolManager, ProcessPacketThread sysLogPacketProcessor, MonitoringManager monitoringManager, FindModemRequest packet, long timeout) {
        super(packet, timeout);
        this.snmpPoolManager = snmpPoolManager;
        this.sysLogPacketProcessor = sysLogPacketProcessor;
        this.monitoringManager = monitoringManager;
    }

    @Override
    protected String getIdString() {
        return FindModemThread.class.getName() + getPacket().getIpAddress();
    }

    @Override
    public void run() {
        FindModemResponse response = new FindModemMonitor(snmpPoolManager, sysLogPacketProcessor, monitoringManager).findModemOnAllCmts(getPacket());
        // The request's queue id is copied onto the response, so the reply goes back tagged with
        // the queue the request came from.
        response.setQueueId(getPacket().getQueueId());
        MonitoringMessageProcessor.getInstance().sendInfoPacket(response, true);
    }
}
