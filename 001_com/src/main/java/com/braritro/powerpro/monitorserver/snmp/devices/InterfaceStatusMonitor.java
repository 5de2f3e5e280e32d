/*
 * Walks the ifTable of one device over SNMP and folds each returned cell into one InterfaceDetails
 * per interface index. It then puts them in an InterfaceStatusPacket that carries the request
 * packet's marker and IP. The session is closed whether the walk succeeds, fails or throws, and a
 * failed read or any exception yields null instead of a partial packet.
 */
package com.braritro.powerpro.monitorserver.snmp.devices;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.response.InterfaceDetails;
import com.braritro.powerpro.monitoring.mserver.response.InterfaceStatusPacket;
import com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.Snmp;
import org.snmp4j.smi.Variable;

/**
 * SNMP Monitor that reads the status of every interface of the ifTable.
 */
public class InterfaceStatusMonitor extends SNMPBaseMonitor {

    private static final Logger logger = Logger.getLogger(InterfaceStatusMonitor.class.getName());

    public InterfaceStatusMonitor(DeviceOIDParameterPacket packet) {
        super(packet);
    }

    /**
     * One entry per ifIndex: description, type, admin and operational status, octets, discards
     * and errors (ifTable columns 2, 3, 7, 8, 10, 13, 14, 16, 19, 20).
     *
     * @return the packet, or null when the device could not be read
     */
    public InterfaceStatusPacket getInterfaceStatus() {
        // The map is keyed by ifIndex, and the TreeMap keeps the packet's interface list in
        // ascending index order whatever order the cells arrive in.
        Map<Integer, InterfaceDetails> details = new TreeMap<>();
        try {
            Snmp session = getSnmpSession();
            try {
                boolean read = getOidTableVariables(session, (OIDParameterVariable var) -> {
                    // A cell OID has the form 1.3.6.1.2.1.2.2.1.C.I, so sub-identifier 9 is the
                    // column C and the last one is the index I. For example, 1.3.6.1.2.1.2.2.1.8.3
                    // is column 8, operational status, of interface 3.
                    int column = var.getVariableBinding().getOid().get(9);
                    Variable v = var.getVariableBinding().getVariable();
                    // Every cell of an index goes through this lookup, so the first cell seen
                    // creates the entry and later cells fill it in. Column 1 has no case below,
                    // but its cells still create entries.
                    InterfaceDetails d = details.computeIfAbsent(var.getVariableBinding().getOid().last(),
                            index -> InterfaceDetails.builder().index(index).build());
                    // Any column without a case leaves the entry unchanged.
                    switch (column) {
                        case 2: d.setDescription(v.toString()); break;
                        case 3: d.setType(v.toInt()); break;
                        case 7: d.setAdminStatus(v.toInt()); break;
                        case 8: d.setOperationalStatus(v.toInt()); break;
                        case 10: d.setInOctets(v.toLong()); break;
                        case 13: d.setInDiscards(v.toLong()); break;
                        case 14: d.setInErrors(v.toLong()); break;
                        case 16: d.setOutOctets(v.toLong()); break;
                        case 19: d.setOutDiscards(v.toLong()); break;
                        case 20: d.setOutErrors(v.toLong()); break;
                    }
                }, "1.3.6.1.2.1.2.2.1.1", "1.3.6.1.2.1.2.2.1.2", "1.3.6.1.2.1.2.2.1.3", "1.3.6.1.2.1.2.2.1.7",
                        "1.3.6.1.2.1.2.2.1.8", "1.3.6.1.2.1.2.2.1.10", "1.3.6.1.2.1.2.2.1.13", "1.3.6.1.2.1.2.2.1.14",
                        "1.3.6.1.2.1.2.2.1.16", "1.3.6.1.2.1.2.2.1.19", "1.3.6.1.2.1.2.2.1.20");
                if (!read) {
                    // A walk reported as unsuccessful gives null even if some cells were already
                    // collected.
                    return null;
                }
            } finally {
                // The finally block closes the session on every exit, including the early return
                // of null.
                closeSession(session);
            }
        } catch (Exception ex) {
            // Any exception from opening the session, the walk or closing is logged and turned
            // into a null result.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
        InterfaceStatusPacket result = new InterfaceStatusPacket(packet.getMarker());
        result.setIp(packet.getIpAddress());
        result.getInterfaceDetails().addAll(details.values());
        return result;
    }
}
