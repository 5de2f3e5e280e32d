/*
 * One-shot pool task that asks a CMTS for the index of the modem with a given IP. It records the
 * result in a map shared with its creator, keyed by the request packet's IP address.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.request.DeviceRequestPacket;
import com.braritro.powerpro.monitorserver.snmp.PoolTaskThread;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;

import java.util.Map;
import java.util.logging.Level;

/**
 * Looks up the index of a cable modem on a CMTS by the modem IP and stores it in the shared index map.
 */
public class CMTSFindIndexByIpThread extends PoolTaskThread {
    private final Map<String, Integer> modemIndexMap;
    private String ip;
    private DeviceOIDParameterPacket cmtsPacket;
    private SnmpPoolManager snmpPoolManager;

    CMTSFindIndexByIpThread(String ip, DeviceRequestPacket packet, Map<String, Integer> modemIndexMap, SnmpPoolManager snmpPoolManager, DeviceOIDParameterPacket cmtsPacket) {
        // A timeout of 0 is passed, since run has no loop and performs a single lookup.
        super(packet, 0L);
        this.ip = ip;
        this.modemIndexMap = modemIndexMap;
        this.snmpPoolManager = snmpPoolManager;
        this.cmtsPacket = cmtsPacket;
    }

    @Override
    protected String getIdString() {
        // The id is the class name with the request IP appended directly, with no separator in
        // between.
        return CMTSFindIndexByIpThread.class.getName() + getPacket().getIpAddress();
    }

    @Override
    public void run() {
        try {
            DeviceOIDParameterPacket packet;
            // With a pool manager the packet is built fresh from the device id and marker. Without
            // one, it is a copy of the given CMTS packet.
            if (snmpPoolManager != null) {
                packet = snmpPoolManager.constructDeviceOIDParameterPacket(getPacket().getDeviceId(), null, getPacket().getMarker());
            } else {
                packet = new DeviceOIDParameterPacket(cmtsPacket);
            }
            if (packet == null) {
                return;
            }
            packet.setIpAddress(getPacket().getIpAddress());
            CMTSFindMonitor monitor = new CMTSFindMonitor(packet);
            // The map is shared beyond this task, so the write is made while holding its lock.
            synchronized (modemIndexMap) {
                modemIndexMap.put(packet.getIpAddress(), monitor.findModemIndexByIp(ip));
            }
        } catch (Exception ex) {
            CMDeviceMonitoring.LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
