/*
 * Polls a CMTS over SNMP, counts its modems per interface and hands each counted modem to its own
 * monitoring thread. readMonitoringValues opens a session and uses a GETNEXT walk for SNMPv1 or a
 * GETBULK walk otherwise. Both walks fill one ModemStatus per status-table row and pass the rows
 * to postprocessData, which counts qualifying modems by interface and registers a
 * CMMonitoringThread for each one whose MAC matches a device. The counts become OID values, with
 * zeros added for some idle interfaces, and are sent with the current iteration number. monitPdu
 * and monitTarget come from SNMPBaseMonitor and are reused for every request.
 */
package com.braritro.powerpro.monitorserver.devices;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.reqeust.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.MonitoringManager;
import com.braritro.powerpro.monitorserver.dto.DeviceDTO;
import com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;
import com.braritro.powerpro.monitorserver.snmp.SnmpResponseException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.VariableBinding;

public class CMTSMonitor extends SNMPBaseMonitor {

    /**
     * Holds one row of the CMTS status table, keyed by the row's last OID component. The walks
     * fill mac, ip, both interface indexes and status from fixed columns, and gather every other
     * walked column into oids for the modem's own thread.
     */
    class ModemStatus {

        Integer status;
        String mac;
        String ip;
        int upstreamIfIndex;
        int downstreamIfIndex;
        ArrayList<OIDParameterVariable> oids = new ArrayList<OIDParameterVariable>();
    }

    private static final Logger logger = Logger.getLogger(CMTSMonitor.class.getName());
    private static final String docsIfSigQSignalNoise = "1.3.6.1.2.1.10.127.1.1.4.1.5";
    private static final String docsIfCmtsCmStatusEntry = "1.3.6.1.2.1.10.127.1.3.3.1";
    private static final String docsIfCmtsCmStatusSignalNoise = "1.3.6.1.2.1.10.127.1.3.3.1.13";
    /**
     * Base of the values sent upward: the bare OID carries the total count, and a per-interface
     * count uses this OID with ".<ifIndex>" appended.
     */
    private static final String activeModemsOid = "1.3.6.1.2.1.10.127.1.3.3.1.0";
    private int monitorIteration;
    /**
     * Columns of docsIfCmtsCmStatusEntry, walked in this order. A column's position picks the
     * field it fills: 0 mac, 1 ip, 2 downstream index, 3 upstream index, 5 status, and every other
     * position goes to ModemStatus.oids. Inserting or reordering entries shifts those positions.
     */
    private static final String statusIndexes[] = new String[]{"2", "3", "4", "5", "6", "9", "11", "12", "13", "14", "16", "17"};
    /**
     * Interface types passed to readInterfaceIOStats; of these, readMonitoringValues adds zero
     * counts only for 128, 129 and 205.
     */
    private static final int supportedIntfTypes[] = new int[]{127, 6, 160, 117, 128, 129, 205};
    private SnmpPoolManager snmpPoolManager;

    public CMTSMonitor() {
    }

    public CMTSMonitor(DeviceOIDParameterPacket packet, int monitorIteration, SnmpPoolManager snmpPoolManager) {
        super(packet);

        this.monitorIteration = monitorIteration;
        this.snmpPoolManager = snmpPoolManager;
    }

    public CMTSMonitor(int timeout, int retry) {
        super(timeout, retry);
    }

    public void readMonitoringValues() {
        Snmp snmpSession = null;
        try {
            snmpSession = getSnmpSession();

            try {
                monitPdu.clear();
                // The counter rises before any SNMP request, so a poll that fails later still uses
                // up an iteration number, and the manager is told the new value first.
                monitorIteration++;
                MonitoringManager.getInstance().incrementMonitorIteration(packet.getDeviceId(), new Integer(monitorIteration));
                HashMap<Integer, Integer> activeModemsMap;

                if (version == SnmpConstants.version1) {
                    activeModemsMap = getParametersVersion1(snmpSession);
                } else {
                    activeModemsMap = getParametersVersion2(snmpSession);
                }
                int activeModems = 0;
                List<OIDParameterVariable> oids = new ArrayList<OIDParameterVariable>();
                // A null map means a request got no response; the block is skipped and only the
                // total, 0, is sent.
                if (activeModemsMap != null) {
                    Iterator<Integer> keys = activeModemsMap.keySet().iterator();
                    while (keys.hasNext()) {
                        Integer intfIndex = keys.next();

                        // postprocessData keys upstream interfaces as positive and downstream ones
                        // as negated, and each modem adds one to both sides. Only positive keys
                        // add to the total, so each modem is counted once. Example: one modem on
                        // upstream 3 and downstream 5 gives {3:1, -5:1}, reported as .3 = 1, .5 =
                        // 1 and a total of 1.
                        int interfaceModems = activeModemsMap.get(intfIndex);
                        // to eliminate same data
                        if (intfIndex > 0)
                            activeModems += activeModemsMap.get(intfIndex);
                        else
                            intfIndex = intfIndex * -1;

                        oids.add(new OIDParameterVariable(activeModemsOid + "." + intfIndex.intValue(), interfaceModems, SMIConstants.SYNTAX_INTEGER, null));
                    }
                    /**
                     * Read some interface type and if not exists in map, then add to it with 0 value
                     */
                    HashMap<Integer, Integer> interfaceTypes = readInterfaceIOStats(snmpSession, oids, supportedIntfTypes);
                    // Type 128 interfaces are looked up as negative keys and types 129 and 205 as
                    // positive keys, matching how postprocessData stores them; any other type is
                    // skipped by the continue.
                    Iterator<Integer> iter = interfaceTypes.keySet().iterator();
                    while (iter.hasNext()) {
                        Integer index = iter.next();
                        switch (interfaceTypes.get(index)) {
                            case 128:
                                // downstream interfaces are keyed by negative index
                                index = index * -1;
                                break;
                            case 129:
                            case 205:
                                break;
                            default: {
                                continue;
                            }
                        }
                        // An interface with no counted modem is reported as 0, with the sign
                        // removed for the OID suffix.
                        if (!activeModemsMap.containsKey(index)) {
                            if (index < 0) {
                                index = index * -1;
                            }
                            oids.add(new OIDParameterVariable(activeModemsOid + "." + index, new Integer(0), SMIConstants.SYNTAX_INTEGER, null));
                        }
                    }
                }
                // The total is always appended last and sent, even when nothing was read.
                oids.add(new OIDParameterVariable(activeModemsOid, new Integer(activeModems), SMIConstants.SYNTAX_INTEGER, null));
                sendOidVariablePacket(null, packet.getDeviceId(), oids, new Integer(monitorIteration));
            } finally {
                // The session is closed whether the walk succeeds or throws; the outer catch only
                // logs, so the exception never reaches the caller.
                closeSession(snmpSession);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            ex.printStackTrace();
        }
    }

    /**
     * Walks the status columns one GETNEXT at a time for SNMPv1 agents. Returns null on a missing
     * response; when the walk leaves the table, the data read so far is processed.
     */
    private HashMap<Integer, Integer> getParametersVersion1(Snmp snmpSession) throws IOException, Exception {
        String currentOid = docsIfCmtsCmStatusEntry;
        int index = 0;
        HashMap<String, ModemStatus> modemStatusMap = new HashMap<String, ModemStatus>();

        // The walk stops when a request gets no response (the method then returns null), when a
        // returned OID leaves docsIfCmtsCmStatusEntry, or when all listed columns are done. A
        // currentOid equal to the entry base marks the start of the next listed column.
        while ((currentOid != null) && (currentOid.startsWith(docsIfCmtsCmStatusEntry)) && (index < statusIndexes.length)) {
            if (currentOid.equals(docsIfCmtsCmStatusEntry)) {
                currentOid += "." + statusIndexes[index];
            }
            monitPdu.setType(PDU.GETNEXT);
            monitPdu.getVariableBindings().clear();
            monitPdu.add(new VariableBinding(new OID(currentOid)));
            // A null event or response aborts the whole walk, and the rows already read are
            // discarded.
            ResponseEvent event = snmpSession.send(monitPdu, monitTarget, null);
            PDU response = event != null ? event.getResponse() : null;
            VariableBinding variable = null;

            if (response == null) {
                return null;
            }

            Vector<? extends VariableBinding> variables = response.getVariableBindings();
            variable = (VariableBinding) variables.get(0);
            if (!variable.getOid().startsWith(new OID(docsIfCmtsCmStatusEntry))) {
                break;
            }
            // Each GETNEXT continues from the last OID returned, so a column comes back one row
            // per request.
            currentOid = variable.getOid().toString();
            
            // oidBase is the column part of the OID. When the reply has moved into another column,
            // index steps to the next listed column. If that does not match the returned column,
            // for example column 7 arriving after 6 when 9 is next, currentOid is reset and the
            // next pass starts at entry.9, which skips the unlisted column.
            String oidBase = currentOid.substring(0, currentOid.lastIndexOf("."));
            if (!oidBase.endsWith("." + statusIndexes[index])) {
                if (++index >= statusIndexes.length || !oidBase.endsWith("." + statusIndexes[index])) {
                    currentOid = docsIfCmtsCmStatusEntry;
                    continue;
                }
            }
            // The last OID component identifies the modem row, so values from different columns
            // that share it merge into one ModemStatus.
            String modemNumber = currentOid.substring(currentOid.lastIndexOf(".") + 1, currentOid.length());
            ModemStatus modemStatus = modemStatusMap.get(modemNumber);
            if (modemStatus == null) {
                modemStatus = new ModemStatus();
                modemStatusMap.put(modemNumber, modemStatus);
            }

            /**
             * Read data
             */
            Object variableValue = variableToObject(variable.getVariable());
            // A value that variableToObject returns as null is dropped. For the fixed columns, the
            // casts expect String for mac and ip and Integer for the indexes and status.
            if (variableValue != null) {
                switch (index) {
                    case 0: {
                        modemStatus.mac = (String) variableValue;
                        break;
                    }
                    case 1: {
                        modemStatus.ip = (String) variableValue;
                        break;
                    }
                    case 2: {
                        modemStatus.downstreamIfIndex = ((Integer) variableValue).intValue();
                        break;
                    }
                    case 3: {
                        modemStatus.upstreamIfIndex = ((Integer) variableValue).intValue();
                        break;
                    }
                    case 5: {
                        modemStatus.status = (Integer) variableValue;
                        break;
                    }
                    default: {
                        // Any other column is stored under the column OID without the row
                        // component, together with its syntax and the CMTS address from the
                        // packet.
                        String oid = currentOid.substring(0, currentOid.lastIndexOf("."));
                        modemStatus.oids.add(new OIDParameterVariable(
                                oid, variableValue, variable.getSyntax(), packet.getIpAddress()));
                    }
                }
            }
        }

        /**
         * Postprocessing of read devices data
         */
        return postprocessData(modemStatusMap);
    }

    private HashMap<Integer, Integer> postprocessData(HashMap<String, ModemStatus> modemStatusMap) throws Exception {
        HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();

        for (ModemStatus modemStatus : modemStatusMap.values()) {
            if (new Integer(6).equals(modemStatus.status) && (modemStatus.mac != null)
                    && !"0.0.0.0".equals(modemStatus.ip)) {
                /**
                 * Update active modems details statistics
                 */
                countActiveModem(result, modemStatus.upstreamIfIndex);
                // Negation keeps downstream counts apart from upstream counts when both sides use
                // the same index; for example, index 4 on both sides gives keys 4 and -4.
                countActiveModem(result, modemStatus.downstreamIfIndex * -1);

                /*
                 * Look up the modem device and change its monitoring state
                 */
                DeviceDTO devDto = MonitoringManager.getInstance().getDevicesByMacAddress(modemStatus.mac.toUpperCase());
                Integer modemId = devDto != null ? devDto.getId() : null;
                if (modemId == null) {
                    continue;
                }
                changeCMMonitorThreadState(modemId, modemStatus.ip, monitorIteration, modemStatus.oids);
            }
        }

        return result;
    }

    /*
     * Change the CM monitor thread state 
     */
    public void changeCMMonitorThreadState(Integer deviceId, String ipAddress, Integer monitorIteration,
            ArrayList<OIDParameterVariable> oids) {
        // Builds the modem's packet from its device id, then replaces the address with the ip read
        // from the CMTS. The columns gathered by the walk and the iteration count go to the new
        // thread. Any exception is only logged.
        try {
            DeviceOIDParameterPacket packet = snmpPoolManager.constructDeviceOIDParameterPacket(deviceId, null);
            packet.setIpAddress(ipAddress);

            CMMonitoringThread thread = new CMMonitoringThread(packet, monitorIteration, oids);
            snmpPoolManager.registerThread(thread, false);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Adds one to the count for index, starting at 1 when the key is absent; for example, three
     * modems on upstream 2 leave result.get(2) equal to 3.
     */
    private void countActiveModem(HashMap<Integer, Integer> result, Integer index) {
        Integer activeModems = result.get(index);
        if (activeModems == null) {
            result.put(index, 1);
        } else {
            result.put(index, activeModems.intValue() + 1);
        }
    }

    /**
     * GETBULK version, up to 10 rows per request. It first records upstream SNR per interface,
     * then walks the status columns with the same column stepping and the same null-on-no-response
     * rule as getParametersVersion1.
     */
    private HashMap<Integer, Integer> getParametersVersion2(Snmp snmpSession) throws IOException, Exception {
        ResponseEvent event;
        PDU response;
        monitPdu.setType(PDU.GETBULK);
        monitPdu.setMaxRepetitions(10);

        /*
         * Read upstream SNR per interface first
         */
        HashMap<String, VariableBinding> upstreamSnrMap = new HashMap<String, VariableBinding>();

        monitPdu.getVariableBindings().clear();
        monitPdu.add(new VariableBinding(new OID(docsIfSigQSignalNoise)));
        String statusOid = docsIfSigQSignalNoise;

        // Each reply moves statusOid to the last binding inside docsIfSigQSignalNoise; a binding
        // outside that subtree sets statusOid to null and ends the loop. Keys are the last OID
        // component, the upstream interface index.
        while ((statusOid != null) && statusOid.startsWith(docsIfSigQSignalNoise)) {
            monitPdu.getVariableBindings().clear();
            monitPdu.add(new VariableBinding(new OID(statusOid)));

            event = snmpSession.send(monitPdu, monitTarget, null);
            response = event != null ? event.getResponse() : null;

            if (response != null) {
                Vector<? extends VariableBinding> variables = response.getVariableBindings();
                for (VariableBinding variable : variables) {
                    if (variable.getOid().startsWith(new OID(docsIfSigQSignalNoise))) {
                        String oid = variable.getOid().toString();
                        String upstreamIfIndex = oid.substring(oid.lastIndexOf(".") + 1);

                        upstreamSnrMap.put(upstreamIfIndex, variable);
                        statusOid = variable.getOid().toString();
                    } else {
                        statusOid = null;
                    }
                }
            } else {
                // No response aborts with null before any status row is read.
                return null;
            }
        }

        int index = 0;
        // Maps a returned column number back to its position in statusIndexes for the switch
        // below.
        List statusIndexesList = Arrays.asList(statusIndexes);
        HashMap<String, ModemStatus> modemMap = new HashMap<String, ModemStatus>();
        String currentOid = docsIfCmtsCmStatusEntry;

        while ((index < statusIndexes.length) && currentOid.startsWith(docsIfCmtsCmStatusEntry)) {
            monitPdu.getVariableBindings().clear();

            if (currentOid.equals(docsIfCmtsCmStatusEntry)) {
                currentOid += "." + statusIndexes[index];
            }
            monitPdu.add(new VariableBinding(new OID(currentOid)));

            event = snmpSession.send(monitPdu, monitTarget, null);
            response = event != null ? event.getResponse() : null;

            if (response == null) {
                return null;
            }

            Vector<? extends VariableBinding> variables = response.getVariableBindings();

            // One batch can cover the end of one column and the start of the next. On a column
            // change, index advances. If the new column is not the next listed one, the rest of
            // the batch is dropped and the next request starts at the next listed column.
            for (VariableBinding variable : variables) {
                if (variable.getOid().startsWith(new OID(docsIfCmtsCmStatusEntry))) {
                    String oid = variable.getOid().toString();
                    String oidBase = oid.substring(0, oid.lastIndexOf("."));
                    String statusIdx = oidBase.substring(oidBase.lastIndexOf(".") + 1);

                    if (!statusIdx.equals(statusIndexes[index])) {
                        if (++index >= statusIndexes.length || !statusIdx.equals(statusIndexes[index])) {
                            currentOid = docsIfCmtsCmStatusEntry;
                            break;
                        }
                    }

                    String modemIndex = oid.substring(oid.lastIndexOf(".") + 1);
                    ModemStatus modemStatus = modemMap.get(modemIndex);
                    if (modemStatus == null) {
                        modemStatus = new ModemStatus();
                        modemMap.put(modemIndex, modemStatus);
                    }

                    /**
                     * Read data
                     */
                    OIDParameterVariable oidParam = null;
                    switch (statusIndexesList.indexOf(statusIdx)) {
                        case -1: {
                            continue;
                        }
                        case 0: {
                            modemStatus.mac = (String) variableToObject(variable.getVariable());
                            break;
                        }
                        case 1: {
                            modemStatus.ip = (String) variableToObject(variable.getVariable());
                            break;
                        }
                        case 2: {
                            modemStatus.downstreamIfIndex = ((Integer) variableToObject(variable.getVariable())).intValue();
                            break;
                        }
                        case 3: {
                            modemStatus.upstreamIfIndex = ((Integer) variableToObject(variable.getVariable())).intValue();
                            break;
                        }
                        case 5: {
                            modemStatus.status = (Integer) variableToObject(variable.getVariable());
                            break;
                        }
                        default: {
                            String strOid = variable.toString();
                            strOid = strOid.substring(0, strOid.lastIndexOf("."));

                            // An SNR column value of 0 is replaced by the SNR recorded for the
                            // modem's upstream interface, when one was read. This relies on the
                            // upstream index column (position 3) being walked before the SNR
                            // column.
                            if (strOid.startsWith(docsIfCmtsCmStatusSignalNoise)) {
                                if (((Integer) variableToObject(variable.getVariable())).intValue() == 0) {
                                    VariableBinding upstreamBinding = upstreamSnrMap.get(modemStatus.upstreamIfIndex + "");
                                    oidParam = new OIDParameterVariable(
                                            strOid,
                                            variableToObject((upstreamBinding != null ? upstreamBinding : variable).getVariable()),
                                            variable.getSyntax(), packet.getIpAddress());
                                } else {
                                    oidParam = new OIDParameterVariable(
                                            strOid, variableToObject(variable.getVariable()),
                                            variable.getSyntax(), packet.getIpAddress());
                                }
                            } else {
                                oidParam = new OIDParameterVariable(
                                        strOid, variableToObject(variable.getVariable()),
                                        variable.getSyntax(), packet.getIpAddress());
                            }
                            modemStatus.oids.add(oidParam);
                            break;
                        }
                    }
                }
                // The next request continues from the last binding. A binding outside the status
                // entry also becomes currentOid, which then fails the loop's startsWith test and
                // ends the walk.
                currentOid = variable.getOid().toString();
            }
        }

        /**
         * Postprocessing of read devices data
         */
        return postprocessData(modemMap);
    }

    @Override
    public boolean isDeviceLive(String address, Object monitor, Object object) throws SnmpResponseException {
        // Always reports the device as live without sending any request.
        return true;
    }

    public void monitorDeviceParameters() throws UnknownHostException, InterruptedException {
    }

    /**
     * changeCMMonitorThreadState registers modem threads through this manager;
     * CMTSMonitoringThread.setSnmpPoolManager sets it here.
     */
    public void setSnmpPoolManager(SnmpPoolManager snmpPoolManager) {
        this.snmpPoolManager = snmpPoolManager;
    }

    public SnmpPoolManager getSnmpPoolManager() {
        return snmpPoolManager;
    }
}
