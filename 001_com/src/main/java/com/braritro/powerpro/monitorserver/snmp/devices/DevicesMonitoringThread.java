/*
 * Polls one device's availability in a loop, once every timeout ms, by ICMP for ping type 0 or by
 * SNMP for any other type. An SNMP request that gets no response falls back to ICMP. Each result
 * is compared with the device's last stored ping response; the outcome extends that record, logs a
 * new one, or sends a status packet through MonitoringMessageProcessor. The thread id depends only
 * on the device id and queue id, which is how SnmpPoolManager finds and replaces the task.
 */
package com.braritro.powerpro.monitorserver.snmp.devices;

import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.response.PingStatusPacket;
import com.braritro.powerpro.monitorserver.MonitoringManager;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;
import com.braritro.powerpro.monitorserver.dto.DevicePingResponseDTO;
import com.braritro.powerpro.monitorserver.dto.SnmpConfigsDTO;
import com.braritro.powerpro.monitorserver.icmp.ICMPMonitor;
import com.braritro.powerpro.monitorserver.snmp.PoolTaskThread;
import com.braritro.powerpro.monitorserver.snmp.SNMPRequestMonitor;
import com.braritro.powerpro.monitorserver.snmp.SnmpResponseException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Device availability monitoring thread (ICMP or SNMP ping)
 */
public class DevicesMonitoringThread extends PoolTaskThread<DeviceOIDParameterPacket> {

    private static final Logger logger = Logger.getLogger(DevicesMonitoringThread.class.getName());
    /**
     * 0 selects ICMP; every other value selects SNMP in run().
     */
    private int pingType;
    /**
     * Both monitors are created in run(). The ICMP one can also be created later by the SNMP
     * fallback and is then reused on later polls.
     */
    private ICMPMonitor iCMPMonitor = null;
    private SNMPRequestMonitor sNMPtMonitor = null;

    public DevicesMonitoringThread(DeviceOIDParameterPacket packet, long timeout, int pingType) {
        super(packet, timeout);
        this.pingType = pingType;

    }

    /**
     * Device 5 with queue 7 gives "Device:5:7", and with no queue id "Device:5:". SnmpPoolManager
     * calls this statically to remove a task without holding the thread.
     */
    public static String constructThreadId(DeviceOIDParameterPacket packet) {
        String id = "Device:" + packet.getDeviceId() + ":";
        if (packet.getQueueId() != null) {
            id += packet.getQueueId();
        }
        return id;
    }

    /**
     * Passes false as the second argument, whereas interface status packets pass whether a queue
     * id is set.
     */
    private void changeDeviceStatus(String status, Integer deviceId, long endTime) throws Exception {
        PingStatusPacket packet = null;
        packet = new PingStatusPacket();
        packet.setDeviceId(deviceId);
        packet.setDeviceStatus(status);
        packet.setTimeStamp(endTime);
        MonitoringMessageProcessor.getInstance().sendInfoPacket(packet, false);
    }

    private void doICMPReport() throws Exception {
        String ipAddress = getPacket().getIpAddress();
        // The clock reading taken after the ping is used as the response time.
        boolean isAlive = iCMPMonitor.isDeviceLive(ipAddress, null, null);
        long endTime = System.currentTimeMillis();
        processDevicePing(endTime, isAlive);

    }

    private void doSnmpReport() throws Exception {
        String ipAddress = getPacket().getIpAddress();
        // The SNMP config is read again from MonitoringManager on every poll, so each check uses
        // the latest stored settings.
        SnmpConfigsDTO confDto = MonitoringManager.getInstance().getDeviceSNMPConfig(getPacket().getDeviceId());
        boolean isAlive = false;
        try {
            isAlive = sNMPtMonitor.isDeviceLive(ipAddress, null, confDto);
        } catch (SnmpResponseException ex) {
            if (iCMPMonitor == null) {
                iCMPMonitor = new ICMPMonitor(3000, 1);
            }
            doICMPReport();
            return;
        }

        // For SNMP, the end time is the monitor's recorded response time, not the current clock.
        long endTime = sNMPtMonitor.getResponseTime();
        processDevicePing(endTime, isAlive);

    }

    @Override
    protected String getIdString() {
        return constructThreadId(getPacket());
    }

    private void logReport(Integer devPingRepId, Integer deviceId, long startTime, long endTime) {
        try {
            MonitoringManager.getInstance().addDevicePingResponse(devPingRepId,deviceId, startTime, endTime);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Compares this poll with the last stored ping response using a window of one timeout plus a
     * fifth of it. With a timeout of 300000 and end time T, the window starts at T-360000. A last
     * response newer than that counts as continuous; one between T-660000 and T-360000 falls in
     * the previous interval; anything older is a long gap.
     */
    private void processDevicePing(long endTime, boolean isAlive) {
        //divide device Status in 3 categories

        long controlTimeInterval = endTime - (getTimeout() + (getTimeout() / 5));
        try {
            DevicePingResponseDTO dto = MonitoringManager.getInstance().getDeviceLastPing(getPacket().getDeviceId());
            if (dto != null) {
                if (dto.getEndTime() < controlTimeInterval) {
                    //last response is older than the control interval
                    if (dto.getEndTime() > controlTimeInterval - getTimeout()) {
                        //last response was within the previous interval
                        if (!isAlive) {
                            // A failure just after an answer in the previous interval is reported
                            // with this status, and no record is logged.
                            changeDeviceStatus("1.3.6.1.6.3.1.1.5.1003", getPacket().getDeviceId(), endTime);
                        } else {
                            //just log the ping response
                            logReport(null,getPacket().getDeviceId(), endTime, endTime);
                        }
                    } else {
                        //last response is older than the previous interval
                        if (isAlive) {
                            logReport(null,getPacket().getDeviceId(), endTime, endTime);
                            // A device that answers again after a long gap gets a new record
                            // starting and ending at endTime, plus status 1.3.6.1.6.3.1.1.5.1004.
                            // A dead device after such a gap is neither logged nor reported.
                            changeDeviceStatus("1.3.6.1.6.3.1.1.5.1004", getPacket().getDeviceId(), endTime);
                        }
                    }
                } else {

                    if (isAlive) {
                        // A live answer inside the window passes the stored record's id and start
                        // time, so that record is extended to endTime instead of a new one being
                        // created.
                        logReport(dto.getId(),getPacket().getDeviceId(), dto.getStartTime(), endTime);
                    } else {
                        // A failure inside the window reports 1.3.6.1.6.3.1.1.5.1002 but logs
                        // nothing. The stored end time therefore stays as it was, and later
                        // failures fall into the older-response branches.
                        changeDeviceStatus("1.3.6.1.6.3.1.1.5.1002", getPacket().getDeviceId(), endTime);
                    }
                }
            } else {
                if (isAlive) {
                    logReport(null,getPacket().getDeviceId(), endTime, endTime);
                    changeDeviceStatus("1.3.6.1.6.3.1.1.5.1004", getPacket().getDeviceId(), endTime);
                } else {
                    // With no history, a dead device still gets a record dated one timeout before
                    // endTime, for example T-300000 with a 300000 timeout, with equal start and
                    // end.
                    logReport(null,getPacket().getDeviceId(), endTime - getTimeout(), endTime - getTimeout());
                    changeDeviceStatus("1.3.6.1.6.3.1.1.5.1002", getPacket().getDeviceId(), endTime);
                }
            }
        } catch (Exception ex) {
            // Lookup or send errors are logged here, so the polling loop in run() keeps going.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    public void run() {
        try {
            // The monitor is built once and reused on every loop pass.
            if (pingType == 0) {
                iCMPMonitor = new ICMPMonitor(3000, 1);
            } else {
                sNMPtMonitor = new SNMPRequestMonitor(getPacket());
            }
            while (!isStopped()) {
                if (pingType == 0) {
                    doICMPReport();
                } else {
                    doSnmpReport();
                }
                try {
                    // Sleeping for the timeout makes it the polling interval. An interrupt marks
                    // the thread stopped and leaves the loop.
                    Thread.sleep(getTimeout());
                } catch (InterruptedException ex) {
                    stopThread();
                    break;
                }
            }
        } catch (Exception ex) {
            // An exception that escapes a report, such as a failed SNMP config lookup in
            // doSnmpReport, ends the polling loop for good.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
