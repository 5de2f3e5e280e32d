/*
 * Repeatedly pings one device over SNMP as a PingPoolManager task and reports each outcome as a
 * PingResponsePacket through MonitoringMessageProcessor. Each round probes with SNMPRequestMonitor
 * and sends either the result string or a time-out text. The loop stops once the task has expired
 * and otherwise sleeps out the rest of the pacing interval. An SnmpResponseException ends this
 * task and resubmits the same packet to the pool manager with ping type 1.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.monitoring.mserver.request.ServerPingPacket;
import com.braritro.powerpro.monitoring.mserver.response.PingResponsePacket;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;
import com.braritro.powerpro.monitorserver.dto.SnmpConfigsDTO;
import com.braritro.powerpro.monitorserver.icmp.PingPoolManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SnmpPingThread extends PoolTaskThread {

    private static final Logger LOGGER = Logger.getLogger(SnmpPingThread.class.getName());
    private SnmpConfigsDTO confDto;
    private PingPoolManager pingPoolManager;

    /**
     *
     * @param pingPacket {@link ServerPingPacket}
     * @param confDto {@link SnmpConfigsDTO}
     */
    public SnmpPingThread(ServerPingPacket pingPacket, SnmpConfigsDTO confDto, PingPoolManager pingPoolManager){
        super(pingPacket, -1);
        this.confDto = confDto;
        this.pingPoolManager = pingPoolManager;
    }

    /**
     * The id is the device id when present, else the IP address, followed by ":" and the queue id,
     * e.g. device 7 and queue 3 give "7:3".
     */
    public static String constructThreadId (ServerPingPacket packet) {
        String id = "Ping:";
        if (packet.getDeviceId() != null) {
            id = "" + packet.getDeviceId();
        } else {
            id = "" + packet.getIpAddress();
        }
        id += ":" + packet.getQueueId();
        return id;
    }

    @Override
    protected String getIdString () {
        return constructThreadId(getPingPacket());
    }

    private ServerPingPacket getPingPacket(){
        return (ServerPingPacket) getPacket();
    }

    /**
     * To be Executed when using PingPoolManager to execute pinging.
     */
    @Override
    public void run() {
        try {
            incrementThreadExpiring(1000L*60*7);//7 Minute expiry.
            // The probe timeout is the packet's minimum wait time with no retries, so each probe
            // waits at most one timeout.
            SNMPRequestMonitor snmpMonitor  = new SNMPRequestMonitor((int) getPingPacket().getMinWaitTime().longValue(), 0);
            String response=null;
            // The pacing interval between probes is read from the packet's timeout.
            long minWaitTime = getPingPacket().getTimeout().intValue();
            while(! isStopped()){
                if (snmpMonitor.isDeviceLive(getPingPacket().getIpAddress(), null, confDto)){
                    response = snmpMonitor.getResultString();
                } else {
                    response = "Request timed out";
                }
                long start = snmpMonitor.getPingStartTime();
                long currentTime = System.currentTimeMillis();
                PingResponsePacket monPingPacket = new PingResponsePacket();
                monPingPacket.setDeviceId(getPingPacket().getDeviceId());
                monPingPacket.setIpAddress(getPingPacket().getIpAddress());
                monPingPacket.setQueueId(getPingPacket().getQueueId());
                monPingPacket.setPingType(2);
                monPingPacket.setPingResponse(response);
                monPingPacket.setReceiveTime(currentTime);
                // The second argument is true only when the packet has a queue id.
                MonitoringMessageProcessor.getInstance().sendInfoPacket(monPingPacket, monPingPacket.getQueueId() != null);
                if (isExpired()){
                    return;
                }
                // Measures the time since the probe was sent. For example, a start at 10,000 ms,
                // now at 10,300 ms and a 1000 ms interval give a 700 ms sleep; a probe slower than
                // the interval causes no sleep.
                long interval = currentTime - start;
                if (interval < minWaitTime){
                    try {
                        Thread.sleep(minWaitTime - interval);
                    } catch(InterruptedException ex1){
                        // An interrupt during the pause ends run without calling stopThread.
                        return;
                    }
                }
            }
        } catch(SnmpResponseException ex){
            // The error from isDeviceLive ends this task before the packet is handed back to the
            // pool as a new thread.
            stopThread();
            startPingThread();
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void startPingThread(){
        // Changes the ping type on the same packet object this task holds before resubmitting it.
        getPingPacket().setPingType(1);
        pingPoolManager.addNewThread(getPingPacket());
    }
}
