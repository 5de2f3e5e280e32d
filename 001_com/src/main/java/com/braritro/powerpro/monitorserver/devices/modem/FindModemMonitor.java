/*
 * Locates a cable modem among all monitored CMTS devices and builds a FindModemResponse from the
 * CMTS's view of it. One search thread per CMTS is handed to the SNMP pool, each given the same
 * map, which the caller polls for a CMTS IP with a modem index until one appears, every CMTS has
 * an entry, or the timeout passes. With a hit, GETs on that CMTS read the modem's status row and
 * the frequencies of its downstream and upstream interfaces. The response is returned in every
 * case, filled as far as the search got.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.cablemodem.mserver.ChannelInfo;
import com.braritro.powerpro.cablemodem.mserver.CmStatus;
import com.braritro.powerpro.cablemodem.mserver.FindModemRequest;
import com.braritro.powerpro.cablemodem.mserver.FindModemResponse;
import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.request.DeviceRequestPacket;
import com.braritro.powerpro.monitorserver.MonitoringManager;
import com.braritro.powerpro.monitorserver.dto.DeviceDTO;
import com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;
import com.braritro.powerpro.monitorserver.syslog.ProcessPacketThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * Finds a cable modem, by MAC or by IP, on every monitored CMTS and reads its row of the CMTS
 * modem status table (docsIfCmtsCmStatusTable).
 */
class FindModemMonitor {
    /**
     * Table roots; a column number and an index are appended to form each OID, e.g. cmStatusTable
     * + ".9." + 12 reads the status of modem index 12.
     */
    private final static String cmStatusTable = "1.3.6.1.2.1.10.127.1.3.3.1";
    private final static String downstreamTable = "1.3.6.1.2.1.10.127.1.1.1.1";
    private final static String upstreamTable = "1.3.6.1.2.1.10.127.1.1.2.1";
    /** same as the find task timeout of CMDeviceMonitoring */
    private final static long searchTimeout = 10000L;

    /**
     * The pool runs the search threads and builds CMTS request packets, the syslog processor
     * resolves an IP from a MAC, and the monitoring manager lists the CMTS devices.
     */
    private SnmpPoolManager snmpPoolManager;
    private ProcessPacketThread sysLogPacketProcessor;
    private MonitoringManager monitoringManager;

    FindModemMonitor(SnmpPoolManager snmpPoolManager, ProcessPacketThread sysLogPacketProcessor, MonitoringManager monitoringManager) {
        this.snmpPoolManager = snmpPoolManager;
        this.sysLogPacketProcessor = sysLogPacketProcessor;
        this.monitoringManager = monitoringManager;
    }

    /**
     * The response carries the request's marker; when no CMTS yields an index, only the MAC and
     * the IP from the request or syslog are set.
     */
    FindModemResponse findModemOnAllCmts(FindModemRequest request) {
        FindModemResponse response = new FindModemResponse(request.getMarker());
        String mac = request.getMac();
        // With no IP in the request the IP is looked up by MAC, so a search by IP only happens
        // when the request has an IP and no MAC.
        String ip = request.getIpAddress() != null ? request.getIpAddress() : sysLogPacketProcessor.getIpByMac(mac);
        response.setModemMac(mac);
        response.setModemIp(ip);
        try {
            // Every device of type CmtsDto is searched; with none, the wait loop ends at once
            // because the empty map already matches the empty list.
            List<DeviceDTO> cmtsList = monitoringManager.getDevicesByType("CmtsDto");
            Map<String, Integer> modemIndexMap = new HashMap<>();
            Map<String, DeviceDTO> cmtsByIp = new HashMap<>();
            for (DeviceDTO cmts : cmtsList) {
                DeviceRequestPacket packet = new DeviceRequestPacket();
                packet.setDeviceId(cmts.getId());
                packet.setIpAddress(IPUtils.ipLongToString(cmts.getIpAddress()));
                packet.setMarker(request.getMarker());
                // The found key is a CMTS IP; this map turns it back into the device.
                cmtsByIp.put(packet.getIpAddress(), cmts);
                // Search by MAC when the request has one, otherwise by IP; every thread gets the
                // same map.
                snmpPoolManager.registerThread(mac != null
                        ? new CMTSFindIndexByMacThread(mac, packet, modemIndexMap, snmpPoolManager, null)
                        : new CMTSFindIndexByIpThread(ip, packet, modemIndexMap, snmpPoolManager, null), true);
            }
            String cmtsIp = null;
            // Polls every 50 ms for at most searchTimeout, 10 seconds.
            long end = System.currentTimeMillis() + searchTimeout;
            while (cmtsIp == null && System.currentTimeMillis() < end) {
                // The map is read while holding its lock, since it is shared with the search
                // threads.
                synchronized (modemIndexMap) {
                    // The first key with a non-null index wins; if several CMTSs have one, HashMap
                    // order decides.
                    cmtsIp = modemIndexMap.keySet().stream().filter(k -> modemIndexMap.get(k) != null).findFirst().orElse(null);
                    // With an entry for every CMTS and no index among them, the loop stops early.
                    if (cmtsIp == null && modemIndexMap.size() == cmtsList.size()) {
                        break;
                    }
                }
                Thread.sleep(50);
            }
            if (cmtsIp == null) {
                return response;
            }
            // The value cannot be null here: the key was picked for its non-null value.
            int modemIndex = modemIndexMap.get(cmtsIp);
            DeviceDTO cmts = cmtsByIp.get(cmtsIp);
            response.setCmtsIp(cmtsIp);
            response.setCmtsDeviceId(cmts.getId());
            response.setModemIndex(modemIndex);

            // A request packet for the found CMTS, with its IP set to the address the search used.
            DeviceOIDParameterPacket cmtsPacket = snmpPoolManager.constructDeviceOIDParameterPacket(cmts.getId(), null, request.getMarker());
            cmtsPacket.setIpAddress(cmtsIp);
            SNMPBaseMonitor monitor = new SNMPBaseMonitor(cmtsPacket);
            // MAC, IP, downstream and upstream ifIndex, receive power, status, SNR
            Map<String, OIDParameterVariable> row = monitor.readOidValues(cmStatusTable + ".2." + modemIndex, cmStatusTable + ".3." + modemIndex,
                    cmStatusTable + ".4." + modemIndex, cmStatusTable + ".5." + modemIndex, cmStatusTable + ".6." + modemIndex,
                    cmStatusTable + ".9." + modemIndex, cmStatusTable + ".13." + modemIndex);
            // Every read goes through value(), so a missing or exception binding leaves that field
            // as it was; an OctetString MAC is rendered as hex and replaces the request's MAC.
            Variable v = value(row, cmStatusTable + ".2." + modemIndex);
            if (v instanceof OctetString) {
                response.setModemMac(((OctetString) v).toHexString());
            }
            v = value(row, cmStatusTable + ".3." + modemIndex);
            if (v != null && !"0.0.0.0".equals(v.toString())) {
                response.setModemIp(v.toString());
            }
            v = value(row, cmStatusTable + ".9." + modemIndex);
            // Status is a zero-based index into CmStatus: a value of 6 selects
            // CmStatus.values()[6]; out-of-range values leave it unset.
            if (v != null && v.toInt() >= 0 && v.toInt() < CmStatus.values().length) {
                response.setModemStatus(CmStatus.values()[v.toInt()]);
            }
            Variable down = value(row, cmStatusTable + ".4." + modemIndex);
            if (down != null) {
                // The row gives only the downstream ifIndex; its frequency is read from the CMTS
                // downstream table at that index, 0 when unreadable.
                Variable frequency = value(monitor.readOidValues(downstreamTable + ".2." + down.toInt()), downstreamTable + ".2." + down.toInt());
                response.getDownstreamInterfaceInfo().add(ChannelInfo.builder().cmtsIndex(down.toInt())
                        .frequency(frequency != null ? frequency.toLong() : 0).build());
            }
            Variable up = value(row, cmStatusTable + ".5." + modemIndex);
            if (up != null) {
                // Power and SNR come from the modem's CMTS row, frequency from the upstream table
                // at the upstream ifIndex; each missing value becomes 0.
                Variable power = value(row, cmStatusTable + ".6." + modemIndex);
                Variable snr = value(row, cmStatusTable + ".13." + modemIndex);
                Variable frequency = value(monitor.readOidValues(upstreamTable + ".2." + up.toInt()), upstreamTable + ".2." + up.toInt());
                response.getUpstreamInterfaceInfo().add(ChannelInfo.builder().cmtsIndex(up.toInt())
                        .frequency(frequency != null ? frequency.toLong() : 0)
                        .powerLevel(power != null ? power.toInt() : 0).snr(snr != null ? snr.toInt() : 0).build());
            }
        } catch (Exception ex) {
            // Any failure, an interrupted sleep included, is logged and the partly filled response
            // is still returned.
            CMDeviceMonitoring.LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * Null for an OID the map lacks or whose binding is an exception such as noSuchInstance.
     */
    private static Variable value(Map<String, OIDParameterVariable> values, String oid) {
        OIDParameterVariable var = values.get(oid);
        return var == null || var.getVariableBinding().isException() ? null : var.getVariableBinding().getVariable();
    }
}
