/*
 * Collects per-interface description, type, status, and in/out discard and error values from the
 * device's interfaces table, and sends them as one InterfaceStatusPacket. getInterfaceStatus opens
 * a session, resets the shared monitPdu, runs readInterfaceIOStats and closes the session in a
 * finally block, logging any exception. readInterfaceIOStats fetches the columns through the
 * inherited getOidTableVariables and groups the values by interface index. It then hands the
 * packet to sendInterfaceStatusResponsePacket, which stamps it with the request's marker, device
 * and queue id before passing it to MonitoringMessageProcessor.
 */
package com.braritro.powerpro.monitorserver.snmp.devices;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.reqeust.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.response.InterfaceStatusPacket;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;
import com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.Snmp;

/**
 * Interface io stats request.
 * Retrieves from device OID object tree and process result
 * 
 * @see      com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor
 */
public class InterfaceStatusRequest extends SNMPBaseMonitor {

    private final static Logger logger = Logger.getLogger(InterfaceStatusRequest.class.getName());

    public InterfaceStatusRequest() {
        super();
    }

    public InterfaceStatusRequest(DeviceOIDParameterPacket packet) {
        super(packet);
    }

    public InterfaceStatusRequest(int timeout, int retry) {
        super(timeout, retry);
    }

    public void getInterfaceStatus() {
        Snmp snmpSession = null;
        try {
            snmpSession = getSnmpSession();
            try {
                monitPdu.clear();
                readInterfaceIOStats(snmpSession, null);
            } finally {
                closeSession(snmpSession);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    protected void readInterfaceIOStats(Snmp snmpSession, int[] interfaceTypes) throws IOException {

        // Column OIDs to read: column 1 supplies the interface indexes, and the other seven fill
        // the packet's per-column maps.
        HashSet<String> variablesToGet = new HashSet<>();
        variablesToGet.add("1.3.6.1.2.1.2.2.1.1");
        variablesToGet.add("1.3.6.1.2.1.2.2.1.2");
        variablesToGet.add("1.3.6.1.2.1.2.2.1.8");
        variablesToGet.add("1.3.6.1.2.1.2.2.1.3");
        variablesToGet.add("1.3.6.1.2.1.2.2.1.14");
        variablesToGet.add("1.3.6.1.2.1.2.2.1.20");
        variablesToGet.add("1.3.6.1.2.1.2.2.1.13");
        variablesToGet.add("1.3.6.1.2.1.2.2.1.19");

        // The result is keyed by full instance OID (column plus index), which the lookups below
        // rely on.
        HashMap<String, OIDParameterVariable> getResult = getOidTableVariables(snmpSession, variablesToGet, true);

        InterfaceStatusPacket monitorPacket = new InterfaceStatusPacket(packet.getDeviceId());

        // With an empty or null result the packet is still sent, carrying no indexes.
        if (getResult != null && !getResult.isEmpty()) {
            Set<String> indexToProcess = new HashSet<>();
            for (String paramName : getResult.keySet()) {

                // The prefix also matches columns 13, 14 and 19, but their keys end in the same
                // indexes, so the set still keeps one entry per interface. For example, key
                // 1.3.6.1.2.1.2.2.1.1.7 yields index "7".
                if (paramName.startsWith("1.3.6.1.2.1.2.2.1.1")) {
                    String index = paramName.substring(paramName.lastIndexOf(".") + 1, paramName.length());
                    if (!indexToProcess.contains(index)) {
                        indexToProcess.add(index);
                    }
                }
            }

            for (String index : indexToProcess) {
                String idx = "." + index;
                // A non-numeric last component throws NumberFormatException, which ends the read
                // before anything is sent; getInterfaceStatus then logs it.
                Integer intIndex = Integer.parseInt(index);
                monitorPacket.getIndexes().add(intIndex);
                // Each column's values sit in a map held by the packet under that column's OID,
                // keyed by integer interface index.
                HashMap<Integer, Object> descriptMap = (HashMap) monitorPacket.getStatusesMap().get("1.3.6.1.2.1.2.2.1.2");
                HashMap<Integer, Object> typeMap = (HashMap) monitorPacket.getStatusesMap().get("1.3.6.1.2.1.2.2.1.3");
                HashMap<Integer, Object> statusMap = (HashMap) monitorPacket.getStatusesMap().get("1.3.6.1.2.1.2.2.1.8");
                HashMap<Integer, Object> inDiscardsMap = (HashMap) monitorPacket.getStatusesMap().get("1.3.6.1.2.1.2.2.1.13");
                HashMap<Integer, Object> inErrrosMap = (HashMap) monitorPacket.getStatusesMap().get("1.3.6.1.2.1.2.2.1.14");
                HashMap<Integer, Object> outDiscardsMap = (HashMap) monitorPacket.getStatusesMap().get("1.3.6.1.2.1.2.2.1.19");
                HashMap<Integer, Object> outErrrorsMap = (HashMap) monitorPacket.getStatusesMap().get("1.3.6.1.2.1.2.2.1.20");

                // For index 7, idx is ".7" and this looks up 1.3.6.1.2.1.2.2.1.2.7. A column the
                // device did not return for this interface is left out of its map.
                OIDParameterVariable parVar = getResult.get("1.3.6.1.2.1.2.2.1.2" + idx);
                if (parVar != null) {
                    descriptMap.put(intIndex, parVar.getOidVariable());
                }
                parVar = getResult.get("1.3.6.1.2.1.2.2.1.3" + idx);
                if (parVar != null) {
                    typeMap.put(intIndex, parVar.getOidVariable());
                }
                parVar = getResult.get("1.3.6.1.2.1.2.2.1.8" + idx);
                if (parVar != null) {
                    statusMap.put(intIndex, parVar.getOidVariable());
                }
                parVar = getResult.get("1.3.6.1.2.1.2.2.1.13" + idx);
                if (parVar != null) {
                    inDiscardsMap.put(intIndex, parVar.getOidVariable());
                }
                parVar = getResult.get("1.3.6.1.2.1.2.2.1.14" + idx);
                if (parVar != null) {
                    inErrrosMap.put(intIndex, parVar.getOidVariable());
                }
                parVar = getResult.get("1.3.6.1.2.1.2.2.1.19" + idx);
                if (parVar != null) {
                    outDiscardsMap.put(intIndex, parVar.getOidVariable());
                }
                parVar = getResult.get("1.3.6.1.2.1.2.2.1.20" + idx);
                if (parVar != null) {
                    outErrrorsMap.put(intIndex, parVar.getOidVariable());
                }
            }
        }

        // The marker and device id are taken from the inherited request packet.
        sendInterfaceStatusResponsePacket(packet.getRequestMarker(), packet.getDeviceId(), monitorPacket);
    }

    public void sendInterfaceStatusResponsePacket(String requestMarker, Integer deviceId, InterfaceStatusPacket monitorPacket) {
        // Copies the request's marker, device id and queue id into the response, then passes
        // whether the request carried a queue id as the second argument.
        monitorPacket.setPacketMarker(requestMarker);
        monitorPacket.setDeviceId(deviceId);
        monitorPacket.setQueueId(packet.getQueueId());
        MonitoringMessageProcessor.getInstance().sendInfoPacket(monitorPacket, packet.getQueueId() != null);
    }
}
