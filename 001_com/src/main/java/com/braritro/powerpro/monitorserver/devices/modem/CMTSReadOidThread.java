/*
 * Reads a fixed set of OIDs from one device once and records the values in a map shared with its
 * creator, keyed by the IP from the request packet. The SNMP parameters come from the pool manager
 * when one is present, otherwise from a copy of the supplied CMTS packet.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.request.DeviceRequestPacket;
import com.braritro.powerpro.monitorserver.snmp.PoolTaskThread;
import com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class CMTSReadOidThread extends PoolTaskThread<DeviceRequestPacket> {
    private final Map<String, List<OIDParameterVariable>> responseMap;
    private SnmpPoolManager snmpPoolManager;
    private String[] oidToRead;
    private DeviceOIDParameterPacket cmtsPacket;

    CMTSReadOidThread(DeviceRequestPacket packet, Map<String, List<OIDParameterVariable>> responseMap, SnmpPoolManager snmpPoolManager, DeviceOIDParameterPacket cmtsPacket,
                      String... oidToRead) {
        // Passes a timeout of zero, and run performs a single read and returns.
        super(packet, 0);
        this.oidToRead = oidToRead;
        this.responseMap = responseMap;
        this.snmpPoolManager = snmpPoolManager;
        this.cmtsPacket = cmtsPacket;
    }

    @Override
    protected String getIdString() {
        return CMTSFindIndexByMacThread.class.getName() + getPacket().getIpAddress();
    }

    @Override
    public void run() {
        try {
            DeviceOIDParameterPacket packet;
            if (snmpPoolManager != null) {
                packet = snmpPoolManager.constructDeviceOIDParameterPacket(getPacket().getDeviceId(), null, getPacket().getMarker());
            } else {
                packet = new DeviceOIDParameterPacket(cmtsPacket);
            }
            // When no packet can be built nothing is written, so the caller finds no entry for
            // this IP, unlike the empty-result case below, which stores an explicit null.
            if (packet == null) {
                return;
            }
            // The request's IP replaces the packet's, and the same IP is the key written to
            // responseMap.
            packet.setIpAddress(getPacket().getIpAddress());
            SNMPBaseMonitor monitor = new SNMPBaseMonitor(packet);
            Map<String, OIDParameterVariable> result = monitor.readOidValues(oidToRead);
            if (result.isEmpty()) {
                responseMap.put(packet.getIpAddress(), null);
                return;
            }
            // Values are collected in the iteration order of the returned map, and the OID keys
            // are dropped.
            List<OIDParameterVariable> response = new ArrayList<>();
            for (String key : result.keySet()) {
                response.add(result.get(key));
            }
            responseMap.put(packet.getIpAddress(), response);
        } catch (Exception ex) {
            CMDeviceMonitoring.LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
