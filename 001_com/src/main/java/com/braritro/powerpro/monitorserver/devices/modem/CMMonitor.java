/*
 * Reads a cable modem's channel tables and DOCSIS capability over SNMP into a ModemStatus. One
 * session is opened, the downstream, upstream and signal-quality columns and the transmit level
 * are walked in one call, and the results are sorted into the status's downstream and upstream
 * maps keyed by channel index. A first pass creates the channel entries, a second fills values
 * that attach to existing entries, then a single GET reads the capability. The session is closed
 * before returning, and any failure turns the result into null.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.powerpro.cablemodem.mserver.ChannelMonitoringInfo;
import com.braritro.powerpro.cablemodem.mserver.DOCSIS;
import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * Reads a cable modem itself (the packet IP is the modem IP): its downstream channels with power and
 * signal quality, its upstream channels with the transmit level, and its DOCSIS version.
 */
public class CMMonitor extends SNMPBaseMonitor {

    private static final Logger logger = Logger.getLogger(CMMonitor.class.getName());

    private final static String downstreamTable = "1.3.6.1.2.1.10.127.1.1.1.1";
    private final static String upstreamTable = "1.3.6.1.2.1.10.127.1.1.2.1";
    private final static String sigQTable = "1.3.6.1.2.1.10.127.1.1.4.1";
    private final static String txPower = "1.3.6.1.2.1.10.127.1.2.2.1.3";
    private final static String docsisCapability = "1.3.6.1.2.1.10.127.1.1.5.0";

    /**
     * The packet supplies the modem's address, SNMP version, credentials, timeout and retries to
     * the base monitor.
     */
    public CMMonitor(DeviceOIDParameterPacket packet) {
        super(packet);
    }

    /**
     * Fills the modem's channel maps and DOCSIS version into modemStatus.
     *
     * @return the same status, or null when the modem could not be read
     */
    public ModemStatus readMonitoringValues(ModemStatus modemStatus) {
        try {
            Snmp session = getSnmpSession();
            try {
                // Each root is walked as a subtree; the map is keyed by full OID in walk order,
                // and a failed walk throws, which ends in the null return below.
                Map<String, OIDParameterVariable> values = getOidTableVariables(session,
                        downstreamTable + ".2", downstreamTable + ".6", upstreamTable + ".2", upstreamTable + ".3",
                        sigQTable + ".2", sigQTable + ".3", sigQTable + ".4", sigQTable + ".5", sigQTable + ".6", txPower);
                for (OIDParameterVariable var : values.values()) {
                    OID oid = var.getVariableBinding().getOid();
                    Variable v = var.getVariableBinding().getVariable();
                    // The last arc is the channel index and the one before it the column: a
                    // downstream OID ending in .6.3 is column 6 of channel 3 and is stored as its
                    // power level.
                    int index = oid.last();
                    int column = oid.get(oid.size() - 2);
                    // The trailing dot keeps only OIDs below the table itself.
                    if (oid.toString().startsWith(downstreamTable + ".")) {
                        // A channel entry is created on its first column and reused for the
                        // others.
                        ChannelMonitoringInfo info = modemStatus.modemDownstreamInfoMap.computeIfAbsent(index, k -> new ChannelMonitoringInfo(k, 0));
                        if (column == 2) {
                            info.setFrequency(v.toLong());
                        } else {
                            info.setPowerLevel(v.toInt());
                        }
                    } else if (oid.toString().startsWith(upstreamTable + ".")) {
                        ChannelMonitoringInfo info = modemStatus.modemUpstreamInfoMap.computeIfAbsent(index, k -> new ChannelMonitoringInfo(k, 0));
                        if (column == 2) {
                            info.setFrequency(v.toLong());
                        } else {
                            // Upstream column 3 is stored as the channel width.
                            info.setWidth(v.toLong());
                        }
                    }
                }
                // signal quality rows and the transmit level come after the channels they belong to
                for (OIDParameterVariable var : values.values()) {
                    OID oid = var.getVariableBinding().getOid();
                    Variable v = var.getVariableBinding().getVariable();
                    if (oid.toString().startsWith(txPower + ".")) {
                        // The transmit-level value is copied onto every upstream channel already
                        // in the map.
                        modemStatus.modemUpstreamInfoMap.values().forEach(ci -> ci.setTransmitLevel(v.toInt()));
                    } else if (oid.toString().startsWith(sigQTable + ".")) {
                        // Signal-quality rows are matched to downstream channels by their last
                        // arc; rows for channels the first pass did not create are skipped.
                        ChannelMonitoringInfo info = modemStatus.modemDownstreamInfoMap.get(oid.last());
                        if (info == null) {
                            continue;
                        }
                        // Columns other than 2 to 6 are ignored.
                        switch (oid.get(oid.size() - 2)) {
                            case 2: info.setCorrect(v.toLong()); break;
                            case 3: info.setCorrected(v.toLong()); break;
                            case 4: info.setUncorrected(v.toLong()); break;
                            case 5: info.setSnr(v.toInt()); break;
                            case 6: info.setMicroReflections(v.toLong()); break;
                        }
                    }
                }
                // The capability is a scalar, so it is read with one GET; a missing object comes
                // back as an exception binding and is passed over.
                OIDParameterVariable docsis = getOidVariables(session, PDU.GET, docsisCapability).get(docsisCapability);
                // docsIfDocsisBaseCapability: docsis10(1), docsis11(2), docsis20(3), docsis30(4), docsis31(5)
                if (docsis != null && !docsis.getVariableBinding().isException()) {
                    int capability = docsis.getVariableBinding().getVariable().toInt();
                    // The value is one-based: capability 4 selects DOCSIS.values()[3]; values
                    // outside 1 to the enum size leave the version unset.
                    if (capability >= 1 && capability <= DOCSIS.values().length) {
                        modemStatus.setDocsis(DOCSIS.values()[capability - 1]);
                    }
                }
            } finally {
                // Runs whether or not reading failed, so the session's transport is released.
                closeSession(session);
            }
        } catch (Exception ex) {
            // Failures of opening the session land here too; the channel maps may already hold
            // values when null is returned.
            logger.log(Level.SEVERE, String.format("Error while talking to ip %1$s", packet.getIpAddress()), ex);
            return null;
        }
        return modemStatus;
    }
}
