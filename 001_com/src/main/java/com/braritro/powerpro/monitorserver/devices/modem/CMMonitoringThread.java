/*
 * Performs a single monitoring pass for one cable modem. It reads the modem's values through
 * CMMonitor, starting from the given modem status. Once that status completes, it copies CMTS-side
 * channel figures onto the modem's own channels and sends the merged data with the device id,
 * modem MAC and iteration number. Upstream channels take power level, error counts, SNR,
 * microreflections and width from the CMTS, while downstream channels take only width.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.powerpro.cablemodem.mserver.ChannelMonitoringInfo;
import com.braritro.powerpro.cablemodem.mserver.ModemMonitoringData;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.request.DeviceRequestPacket;
import com.braritro.powerpro.monitorserver.snmp.PoolTaskThread;

import java.util.ArrayList;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * CM monitoring thread. Reads modem monitoring values, merges them with CMTS channel data and sends the result.
 */
public class CMMonitoringThread extends PoolTaskThread<DeviceOIDParameterPacket> {
    private static final Logger logger = Logger.getLogger(CMMonitoringThread.class.getName());
    /**
     * Passed unchanged to fillPacketAndSend with the result.
     */
    private Integer monitorIteration;
    private ModemStatus modemStatus;

    /**
     * Constructor.
     * @param packet snmp monitoring request packet
     * @param monitorIteration monitoring iteration
     * @param modemStatus status of the monitored modem
     */
    public CMMonitoringThread(DeviceOIDParameterPacket packet, Integer monitorIteration, ModemStatus modemStatus) {
        // The fixed 420000 ms goes to the pool as this task's timeout instead of a per-device
        // value.
        super(packet, 420000L); /* Maximum expiration period for its time being*/
        this.monitorIteration = monitorIteration;
        this.modemStatus = modemStatus;
    }

    /**
     * For device 12 with queue id q1 the id is "CM:12:q1". Without a queue id it ends after the
     * colon, as "CM:12:".
     */
    public static String constructThreadId(DeviceRequestPacket packet) {
        String id = "CM:" + packet.getDeviceId() + ":";
        if (packet.getQueueId() != null) {
            id += packet.getQueueId();
        }
        return id;
    }

    @Override
    public void run() {
        try {
            logger.finer("Start modem monitoring for CM : " + this.modemStatus.getIp());

            DeviceOIDParameterPacket packet = getPacket();
            CMMonitor cmMonitor = new CMMonitor(packet);

            // From here on the returned status is used, not the field. When it is null, nothing is
            // sent.
            ModemStatus modemStatus = cmMonitor.readMonitoringValues(this.modemStatus);
            if (modemStatus != null) {

                // Without a device id the values are read but never sent.
                if (packet.getDeviceId() != null) {
                    // The callback is registered first and complete() is called on the same status
                    // afterwards, so the merge and send are attached before completion is
                    // signalled.
                    modemStatus.onComplete(() -> {
                        logger.finer("Complete modem monitoring for CM : " + this.modemStatus.getIp());
                        ModemMonitoringData monitoringData = new ModemMonitoringData(modemStatus);

                        modemStatus.modemUpstreamInfoMap.values().forEach(ci -> {
                            // Channels pair by equal frequency, and the first matching CMTS
                            // channel wins. A modem channel with no match keeps its own readings.
                            Optional<ChannelMonitoringInfo> cmtsInfo = modemStatus.cmtsUpstreamInfoMap.values().stream().filter(cmtsci -> ci.getFrequency() == cmtsci.getFrequency()).findFirst();
                            cmtsInfo.ifPresent(cmtsci -> {
                                ci.setPowerLevel(cmtsci.getPowerLevel());
                                ci.setUncorrected(cmtsci.getUncorrected());
                                ci.setCorrected(cmtsci.getCorrected());
                                ci.setSnr(cmtsci.getSnr());
                                ci.setMicroReflections(cmtsci.getMicroReflections());
                                ci.setWidth(cmtsci.getWidth());
                            });
                        });

                        modemStatus.modemDownstreamInfoMap.values().forEach(ci -> {
                            Optional<ChannelMonitoringInfo> cmtsInfo = modemStatus.cmtsDownstreamInfoMap.values().stream().filter(cmtsci -> ci.getFrequency() == cmtsci.getFrequency()).findFirst();
                            cmtsInfo.ifPresent(cmtsci -> {
                                ci.setWidth(cmtsci.getWidth());
                            });
                        });

                        // These lists are copies of the map values taken after the merge, so they
                        // carry the CMTS figures.
                        monitoringData.setDownstreamMonitoringInfo(new ArrayList<>(modemStatus.modemDownstreamInfoMap.values()));
                        monitoringData.setUpstreamMonitoringInfo(new ArrayList<>(modemStatus.modemUpstreamInfoMap.values()));
                        monitoringData.setDocsis(modemStatus.getDocsis());

                        fillPacketAndSend(
                                packet.getDeviceId(),
                                modemStatus.getMac(),
                                null,
                                monitorIteration,
                                monitoringData
                        );
                    }).complete();
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    protected String getIdString() {
        return constructThreadId(getPacket());
    }
}
