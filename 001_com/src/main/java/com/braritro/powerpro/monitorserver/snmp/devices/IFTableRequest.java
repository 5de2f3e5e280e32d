/*
 * Reads the interfaces table of one SNMP device and forwards its values as "IF_TABLE" packets for
 * the device named by the inherited request packet. initOIDSubtree walks the descriptive columns
 * from 1.3.6.1.2.1.2.2.1.2 up to the first value under 1.3.6.1.2.1.2.2.1.7. getIfTable reads from
 * column 7 onward, with one GET per interface for SNMPv1 and with chained GETBULK requests
 * otherwise. Both public methods open a session, use the inherited monitPdu, monitTarget and
 * version, close the session in a finally block, and log any exception rather than rethrowing it.
 * Because monitPdu is shared, overlapping calls on one instance would overwrite each other's
 * bindings.
 */
package com.braritro.powerpro.monitorserver.snmp.devices;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.reqeust.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * If table request.
 * Can be used for initialize OID subtree (["1.3.6.1.2.1.2.2.1"])
 * Retrieves from device OID object tree and process result
 * 
 * @see      com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor
 */
public class IFTableRequest extends SNMPBaseMonitor {

    private final static Logger logger = Logger.getLogger(IFTableRequest.class.getName());
    /**
     * Prefix of every interface-table OID; getIfTableV2 stops collecting at the first returned OID
     * that no longer starts with it.
     */
    private static final String ifTable = "1.3.6.1.2.1.2.2.1";
    /**
     * Column that splits the table between the two readers: getIfTableV2 starts its walk here, and
     * initOIDSubtree stops when it reaches it.
     */
    private static final String ifAdminStatus = "1.3.6.1.2.1.2.2.1.7";
    /**
     * First column walked by initOIDSubtree.
     */
    private static final String ifDescr = "1.3.6.1.2.1.2.2.1.2";

    public IFTableRequest() {
        super();
    }

    public IFTableRequest(DeviceOIDParameterPacket packet) {
        super(packet);
    }

    public IFTableRequest(int timeout, int retry) {
        super(timeout, retry);
    }

    public void getIfTable() {
        Snmp snmpSession = null;
        try {
            snmpSession = getSnmpSession();
            try {
                // Resets bindings and state left in the shared PDU by an earlier call before the
                // version-specific method sets its own type.
                monitPdu.clear();
                // Any version other than SNMPv1 takes the GETBULK path.
                if (version == SnmpConstants.version1){
                    getIfTableV1(snmpSession);
                }else { /*SnmpVersion2c*/
                    getIfTableV2(snmpSession);
                }
            } finally {
                // Runs even when a send throws; the exception is then logged below and not
                // propagated.
                closeSession(snmpSession);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void getIfTableV1(Snmp snmpSession) throws IOException {
        monitPdu.setType(PDU.GET);
        // Each element carries an ifIndex instance OID; only its last component is used below.
        Iterator<OIDParameterVariable> it = getIfIndexes(snmpSession, false).iterator();
        while (it.hasNext() && (!Thread.currentThread().isInterrupted())) {

            OIDParameterVariable param = it.next();
            String paramName = param.getOidParameter().toString();
            monitPdu.getVariableBindings().clear();
            // Builds 16 bindings, for columns 7 to 22 of this interface. For a parameter OID
            // ending in .5, the substring keeps the dot and yields ".5", giving
            // 1.3.6.1.2.1.2.2.1.7.5 through 1.3.6.1.2.1.2.2.1.22.5.
            for (int i = 7; i < 23; i++) {
                monitPdu.add(new VariableBinding(new OID("1.3.6.1.2.1.2.2.1." + i + paramName.substring(paramName.lastIndexOf("."), paramName.length()))));
            }

            List<OIDParameterVariable> oids = new ArrayList<>();
            oids.add(param); /*add parameter ifIndex*/

            ResponseEvent event = snmpSession.send(monitPdu, monitTarget, null);
            PDU response = event.getResponse();
            if (response != null) {
                Vector<VariableBinding> variables = event.getResponse().getVariableBindings();
                for (VariableBinding variable : variables) {
                    oids.add(new OIDParameterVariable(variable.getOid().toString(),
                            variableToObject(variable.getVariable()),
                            variable.getSyntax(),
                            packet.getIpAddress()));
                }
            }
            // Sent once per interface even when the device gave no response; the list then holds
            // only the ifIndex entry.
            sendOidVariablePacket("IF_TABLE", packet.getDeviceId(), oids, null);
        }
    }

    private void getIfTableV2(Snmp snmpSession) throws IOException {
        monitPdu.setType(PDU.GETBULK);
        // Asks for two values per interface in each request. For example, 10 interfaces give 20
        // consecutive OIDs per GETBULK, walking the table column by column from ifAdminStatus.
        monitPdu.setMaxRepetitions(getIfIndexes(snmpSession, false).size() * 2);
        
        monitPdu.getVariableBindings().clear();
        monitPdu.add(new VariableBinding(new OID(ifAdminStatus)));
        
        while (!Thread.currentThread().isInterrupted()) {
            List<OIDParameterVariable> oids = new ArrayList<>();
            ResponseEvent event = snmpSession.send(monitPdu, monitTarget, null);
            if (event == null) {
                break;
            }

            PDU response = event.getResponse();
            if (response == null) {
                break;
            }

            Vector<VariableBinding> variables = event.getResponse().getVariableBindings();
            VariableBinding lastVariable = null;
            for (VariableBinding variable : variables) {
                // Recorded before the prefix test, so after a break it holds the first OID beyond
                // the table.
                lastVariable = variable;
                if (!variable.getOid().toString().startsWith(ifTable)) {
                    break;
                }
                oids.add(new OIDParameterVariable(variable.getOid().toString(),
                        variableToObject(variable.getVariable()),
                        variable.getSyntax(),
                        packet.getIpAddress()));
            }

            monitPdu.getVariableBindings().clear();
            if (lastVariable != null) {
                // The next GETBULK resumes after the last OID returned; with no bindings in the
                // response, the PDU is left without any.
                monitPdu.add(new VariableBinding(lastVariable.getOid()));
            }
            // One packet is sent per batch, so a long table arrives as several "IF_TABLE" packets.
            sendOidVariablePacket("IF_TABLE", packet.getDeviceId(), oids, null);

            // More bindings than collected values means one fell outside the table, so the walk is
            // finished; a batch lying wholly inside the table sends another request.
            if (variables.size() > oids.size()) {
                break;
            }
        }
    }

    public void initOIDSubtree(boolean send) throws IOException {
        try {

            Snmp snmpSession = getSnmpSession();
            try {
                // The index list also opens the collected values, so the sent packet starts with
                // the ifIndex entries.
                List<OIDParameterVariable> ifIndexes = getIfIndexes(snmpSession, true);
                if (version == SnmpConstants.version1) {
                    monitPdu.setType(PDU.GETNEXT);
                } else { /*SnmpVersion2c*/
                    monitPdu.setType(PDU.GETBULK);
                    // One repetition per interface, so each GETBULK covers roughly one column.
                    monitPdu.setMaxRepetitions(ifIndexes.size());
                }

                ArrayList<OIDParameterVariable> oids = new ArrayList<>();
                oids.addAll(ifIndexes);

                String currentOid = ifDescr;

                // Each pass feeds back the last OID seen as the next start point, so the walk runs
                // column by column until a value from ifAdminStatus appears; that value is not
                // stored.
                while (!currentOid.startsWith(ifAdminStatus)) {
                    monitPdu.getVariableBindings().clear();
                    monitPdu.add(new VariableBinding(new OID(currentOid)));
                    ResponseEvent event = snmpSession.send(monitPdu, monitTarget, null);
                    PDU response = event.getResponse();
                    if (response == null) {
                        break;
                    }

                    // An error status or a REPORT PDU ends the walk, and whatever has been
                    // gathered so far is kept.
                    if (response.getErrorStatus() == SnmpConstants.SNMP_ERROR_SUCCESS && response.getType() != PDU.REPORT) {
                        Vector<VariableBinding> variables = response.getVariableBindings();
                        for (VariableBinding variable : variables) {
                            currentOid = variable.getOid().toString();
                            if (currentOid.startsWith(ifAdminStatus)) {
                                break;
                            }
                            oids.add(new OIDParameterVariable(currentOid,
                                    variableToObject(variable.getVariable()),
                                    variable.getSyntax(),
                                    packet.getIpAddress()));
                        }
                    } else {
                        break;
                    }
                }
                // With send false, the device is still walked but nothing is forwarded.
                if (send) {
                    sendOidVariablePacket("IF_TABLE", packet.getDeviceId(), oids, null);
                }
            } finally {
                closeSession(snmpSession);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
