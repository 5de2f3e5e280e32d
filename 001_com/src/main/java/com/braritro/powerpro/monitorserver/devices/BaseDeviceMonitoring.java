package com.braritro.powerpro.monitorserver.devices;

import com.braritro.powerpro.agent.persistence.FinderException;
import com.braritro.powerpro.internet.mserver.InfoPacket;
import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.request.ServerPingPacket;
import com.braritro.powerpro.monitorserver.MonitoringManager;
import com.braritro.powerpro.monitorserver.dto.DeviceDTO;
import com.braritro.powerpro.monitorserver.icmp.PingPoolManager;
import com.braritro.powerpro.monitorserver.snmp.SNMPRequestMonitor;
import com.braritro.powerpro.monitorserver.util.QueueListener;

import java.util.Map;

import org.picocontainer.annotations.Inject;

/**
 * Base Device monitoring class, extended by another ones .
 */
public class BaseDeviceMonitoring implements QueueListener {
    @Inject
    private PingPoolManager pingPoolManager;
    @Inject
    private MonitoringManager monitoringManager;

    /** Getter method for the monitoringManager.
     *
     * @return the monitoring manager. */
    public MonitoringManager getMonitoringManager() {
        return monitoringManager;
    }

    /**
     * Invokes explicitly changing ping task thread state .
     *
     * @param pingPacket ICMP ping packet
     */
    public void invokeChangePingThreadState(ServerPingPacket pingPacket) {
        // Stays null when the device id is missing or the lookup throws FinderException, and both
        // cases lead to the plain-ping fallback below.
        DeviceDTO dto = null;
        // Only ping type 2 is checked against the device's configuration, and any other type
        // passes through unchanged.
        if (pingPacket.getPingType() == 2) {
            if ( pingPacket.getDeviceId() != null ) {
                try {
                    dto = monitoringManager.getDevice(pingPacket.getDeviceId());
                } catch (FinderException e) {
                }
            }
            // devices without a configuration fall back to a plain ping
            if ( dto == null || dto.getConfigId() == null ) {
                pingPacket.setPingType(1);
            }
        }
        // Without an injected pool manager the packet is still adjusted above, but no ping thread
        // is touched.
        if (pingPoolManager == null) {
            return;
        }
        // Request type 1 only extends the expiry of the existing thread. Any other type drops the
        // thread and recreates it only when isProcessPing() is true, so a false flag stops pinging
        // for the device.
        if (pingPacket.getRequestPacketType() == 1) {
            pingPoolManager.updateThreadExpiring(pingPacket);
        } else {
            pingPoolManager.removeThread(pingPacket);
            if (pingPacket.isProcessPing()) {
                pingPoolManager.addNewThread(pingPacket);
            }
        }
    }

    @Override
    public void processPacket(InfoPacket packet) {
        // A new SNMPRequestMonitor is built for each packet, so this path runs a single poll, not
        // a periodic task.
        if (packet instanceof DeviceOIDParameterPacket) { //monitoring request
            DeviceOIDParameterPacket oidParamPacket = (DeviceOIDParameterPacket) packet;
            SNMPRequestMonitor snmpMonitor = new SNMPRequestMonitor(oidParamPacket);
            snmpMonitor.monitorDeviceParameters();
        } else if (packet instanceof ServerPingPacket) {  //server ping
            ServerPingPacket pingPacket = (ServerPingPacket) packet;
            invokeChangePingThreadState(pingPacket);
        }
    }

    /**
     * Gets Integer value from snmp response map.
     *
     * @param map snmp response map
     * @param oid is full oid
     * @return Integer value
     */
    public static int getInt(Map<String, OIDParameterVariable> map, String oid) {
        // Throws NullPointerException when the oid is absent from the map, and the same holds for
        // every accessor here except the fallback getLong.
        return map.get(oid).getVariableBinding().getVariable().toInt();
    }

    /**
     * Gets Integer value from snmp response map.
     *
     * @param map snmp response map
     * @param base is base oid part
     * @param index is oid part index
     * @return Integer value
     */
    public static int getInt(Map<String, OIDParameterVariable> map, String base, int... index) {
        StringBuilder sb = getOid(base, index);
        return map.get(sb.toString()).getVariableBinding().getVariable().toInt();
    }

    /**
     * Appends each index after a dot, so base "1.3.6" with indexes 2 and 5 gives "1.3.6.2.5". An
     * empty index list returns the base unchanged.
     */
    private static StringBuilder getOid(String base, int[] index) {
        StringBuilder sb = new StringBuilder(base);
        for (int idx : index) {
            sb.append(".").append(idx);
        }
        return sb;
    }

    /**
     * Gets Long value from snmp response map.
     *
     * @param map snmp response map
     * @param oid is full oid
     * @return Long value
     */
    public static long getLong(Map<String, OIDParameterVariable> map, String oid) {
        return map.get(oid).getVariableBinding().getVariable().toLong();
    }

    /**
     * Gets Long value from snmp response map.
     *
     * @param map snmp response map
     * @param base is base oid part
     * @param index is oid part index
     * @return Long value
     */
    public static long getLong(Map<String, OIDParameterVariable> map, String base, int... index) {
        StringBuilder sb = getOid(base, index);
        return map.get(sb.toString()).getVariableBinding().getVariable().toLong();
    }

    /**
     * Gets long value or value from another base part (in case the main oid is missing from the map
     * or its syntax is 128, the no-such-object exception)
     *
     * @param map snmp response map
     * @param base is base oid part
     * @param defaultBase is fallback base oid part
     * @param index is oid part index
     * @return Long value
     */
    public static long getLong(Map<String, OIDParameterVariable> map, String base, String defaultBase, int... index) {
        StringBuilder sb = getOid(base, index);
        StringBuilder defaultSb = getOid(defaultBase, index);
        // The fallback base is used when the main oid is missing or its syntax is 128. The
        // fallback oid itself is not checked and must be in the map.
        if (map.containsKey(sb.toString()) && map.get(sb.toString()).getVariableBinding().getSyntax() != 128) {
            return map.get(sb.toString()).getVariableBinding().getVariable().toLong();
        }
        return map.get(defaultSb.toString()).getVariableBinding().getVariable().toLong();
    }

    /**
     * Gets String value from snmp response map.
     *
     * @param map snmp response map
     * @param oid is full oid
     * @return String value
     */
    public static String getString(Map<String, OIDParameterVariable> map, String oid) {
        return map.get(oid).getVariableBinding().getVariable().toString();
    }

    /**
     * Gets String value from snmp response map.
     *
     * @param map snmp response map
     * @param base is base oid part
     * @param index is oid part index
     * @return String value
     */
    public static String getString(Map<String, OIDParameterVariable> map, String base, int... index) {
        StringBuilder sb = getOid(base, index);
        return map.get(sb.toString()).getVariableBinding().getVariable().toString();
    }

}
