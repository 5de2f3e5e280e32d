/*
 * Wraps SNMP4J for the monitors. The packet constructor turns a DeviceOIDParameterPacket into a
 * target, community-based for v1 and v2c or user-based for v3, and a request PDU; the same packet
 * later supplies the v3 credentials when a session is opened. Callers open a session, issue GETs,
 * GETNEXTs or subtree walks through it, and must close it with closeSession, while readOidValues
 * does all three itself. Read results are OIDParameterVariable values keyed by full OID string and
 * tagged with the packet's IP.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * SNMP engine of the monitors: the target and the request PDU built from a DeviceOIDParameterPacket,
 * sessions, GET/GETNEXT reads, subtree walks and interface counters.
 */
public class SNMPBaseMonitor extends MonitoringMethod {

    private static final Logger logger = Logger.getLogger(SNMPBaseMonitor.class.getName());

    /**
     * The request this monitor was built from; null for the constructors without a packet, and
     * then v3 user setup and the IP tag of results are left out.
     */
    protected DeviceOIDParameterPacket packet;
    /**
     * The request PDU built from the packet; the read methods below build their own PDUs.
     */
    protected PDU monitPdu;
    /**
     * Target of every request; its version selects the walk PDU type and the session security.
     */
    protected Target monitTarget;
    protected Address address;
    protected long pingStartTime;
    protected long pingResponseTime;
    protected String resultString;

    public SNMPBaseMonitor() {
        super(0, -1);
    }

    public SNMPBaseMonitor(int timeout, int retry) {
        super(timeout, retry);
    }

    public SNMPBaseMonitor(DeviceOIDParameterPacket packet) {
        // A null timeout becomes 0 and null retries -1, the values the no-argument constructor
        // uses.
        super(packet.getTimeout() != null ? packet.getTimeout().intValue() : 0, packet.getRetries() != null ? packet.getRetries() : -1);
        this.packet = packet;
        int version = snmpVersion(packet.getSnmpVersion());
        // Port 161 is used when the packet gives none or 0; the address is always UDP.
        int port = (packet.getPort() != null && packet.getPort() != 0) ? packet.getPort() : 161;
        address = GenericAddress.parse("udp:" + packet.getIpAddress() + "/" + port);
        if (version == SnmpConstants.version3) {
            UserTarget target = new UserTarget();
            target.setSecurityName(new OctetString(packet.getSecurityUserName()));
            // A priv protocol gives AUTH_PRIV without looking at the auth protocol; an auth
            // protocol alone gives AUTH_NOPRIV.
            target.setSecurityLevel(packet.getPrivProtocol() != null ? SecurityLevel.AUTH_PRIV
                    : packet.getAuthProtocol() != null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
            monitTarget = target;
            ScopedPDU pdu = new ScopedPDU();
            if (packet.getContextName() != null) {
                pdu.setContextName(new OctetString(packet.getContextName()));
            }
            if (packet.getContextId() != null) {
                pdu.setContextEngineID(new OctetString(packet.getContextId()));
            }
            monitPdu = pdu;
        } else {
            // SET requests use the write community, all others the read community; with none,
            // "public".
            String community = packet.getOidRequestType() == DeviceOIDParameterPacket.SET_OID
                    ? packet.getWriteCommunity() : packet.getReadCommunity();
            monitTarget = new CommunityTarget(address, new OctetString(community != null ? community : "public"));
            monitPdu = new PDU();
        }
        // Set for both branches, since the UserTarget was created without an address.
        monitTarget.setAddress(address);
        monitTarget.setVersion(version);
        monitTarget.setRetries(retry);
        monitTarget.setTimeout(timeout);
        // Unknown request types fall back to GET; GETBULK defaults to 10 repetitions and 0
        // non-repeaters.
        switch (packet.getOidRequestType()) {
            case DeviceOIDParameterPacket.GETNEXT_OID:
                monitPdu.setType(PDU.GETNEXT);
                break;
            case DeviceOIDParameterPacket.SET_OID:
                monitPdu.setType(PDU.SET);
                break;
            case DeviceOIDParameterPacket.GETBULK_OID:
                monitPdu.setType(PDU.GETBULK);
                monitPdu.setMaxRepetitions(packet.getMaxRepetitions() != null ? packet.getMaxRepetitions() : 10);
                monitPdu.setNonRepeaters(packet.getNonRepeaters() != null ? packet.getNonRepeaters() : 0);
                break;
            default:
                monitPdu.setType(PDU.GET);
        }
        // The packet's bindings are added as they are; a null list leaves the PDU empty.
        if (packet.getOidParameters() != null) {
            for (VariableBinding vb : packet.getOidParameters()) {
                monitPdu.add(vb);
            }
        }
    }

    /**
     * 1/v1 (and null), 2/2c/v2c, 3/v3.
     */
    static int snmpVersion(String version) {
        // Every "v" is removed after lowercasing, so "V2c" becomes "2c" and maps to version2c and
        // "v3" to version3; null, empty or any other text gives version1.
        String v = version == null ? "1" : version.trim().toLowerCase().replace("v", "");
        if (v.startsWith("2")) {
            return SnmpConstants.version2c;
        }
        return v.startsWith("3") ? SnmpConstants.version3 : SnmpConstants.version1;
    }

    /**
     * Liveness by SNMP is SNMPRequestMonitor's; the other monitors take the device as reachable.
     */
    @Override
    public boolean isDeviceLive(String address, Object monitor, Object object) throws Exception {
        return true;
    }

    public Snmp getSnmpSession() throws IOException {
        // UDP with the target's version; without a target version1, so no v3 setup is done.
        return getSnmpSession("UDP", monitTarget != null ? monitTarget.getVersion() : SnmpConstants.version1);
    }

    public Snmp getSnmpSession(String transport, int version) throws IOException {
        // Only "TCP", in any case, selects TCP; any other text, null included, gives UDP.
        Snmp snmp = new Snmp("TCP".equalsIgnoreCase(transport) ? new DefaultTcpTransportMapping() : new DefaultUdpTransportMapping());
        // v3 security is set up only when a packet exists to supply the user; each session gets
        // its own USM with a new local engine ID.
        if (version == SnmpConstants.version3 && packet != null) {
            USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
            // The session's own MPv3 uses the global security models; it is replaced by one with
            // this session's USM.
            snmp.getMessageDispatcher().removeMessageProcessingModel(snmp.getMessageProcessingModel(MPv3.ID));
            snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));
            String auth = packet.getAuthProtocol(), priv = packet.getPrivProtocol();
            // The user is registered under its security name; an auth name starting with SHA picks
            // SHA and any other MD5, a priv name starting with AES picks AES-128 and any other
            // DES; a null protocol leaves both protocol and password out.
            snmp.getUSM().addUser(new OctetString(packet.getSecurityUserName()), new UsmUser(new OctetString(packet.getSecurityUserName()),
                    auth == null ? null : auth.toUpperCase().startsWith("SHA") ? AuthSHA.ID : AuthMD5.ID,
                    auth == null ? null : new OctetString(packet.getAuthPassword()),
                    priv == null ? null : priv.toUpperCase().startsWith("AES") ? PrivAES128.ID : PrivDES.ID,
                    priv == null ? null : new OctetString(packet.getPrivPassword())));
        }
        // Starts the transport listening for responses; the caller owns the session and must close
        // it.
        snmp.listen();
        return snmp;
    }

    public void closeSession(Snmp snmp) {
        // Close failures are logged at WARNING.
        closeSession(snmp, false);
    }

    /**
     * Closes the session; a second call on the same session does nothing.
     */
    public void closeSession(Snmp snmp, boolean error) {
        // A null session, as when opening failed, is ignored.
        if (snmp == null) {
            return;
        }
        try {
            snmp.close();
        } catch (Exception ex) {
            // With error set the close failure is logged only at FINE.
            logger.log(error ? Level.FINE : Level.WARNING, ex.getMessage(), ex);
        }
    }

    public long getPingStartTime() {
        return pingStartTime;
    }

    public long getResponseTime() {
        return pingResponseTime;
    }

    public String getResultString() {
        return resultString;
    }

    private OIDParameterVariable variable(VariableBinding vb) {
        // Tags each value with the packet's IP, or null when there is no packet.
        return new OIDParameterVariable(vb, packet != null ? packet.getIpAddress() : null);
    }

    /**
     * Walks the subtrees; the values keyed by their full OID.
     */
    public Map<String, OIDParameterVariable> getOidTableVariables(Snmp snmp, String... rootOids) throws IOException {
        // Insertion order follows the walk; a root given twice overwrites the same keys.
        Map<String, OIDParameterVariable> result = new LinkedHashMap<>();
        if (!getOidTableVariables(snmp, var -> result.put(var.getVariableBinding().getOid().toString(), var), rootOids)) {
            // A failed walk throws, discarding what was read before it.
            throw new IOException("SNMP walk failed on " + address);
        }
        return result;
    }

    public boolean getOidTableVariables(Snmp snmp, Consumer<OIDParameterVariable> consumer, List<String> rootOids) {
        return getOidTableVariables(snmp, consumer, rootOids.toArray(new String[0]));
    }

    /**
     * Walks each subtree and hands every value to the consumer; false when a walk fails (no answer
     * or an SNMP error), the rest is not read.
     */
    public boolean getOidTableVariables(Snmp snmp, Consumer<OIDParameterVariable> consumer, String... rootOids) {
        // Needs monitTarget to be set, as the packet constructor does; version 1 agents are walked
        // with GETNEXT since GETBULK needs v2c or later.
        TreeUtils treeUtils = new TreeUtils(snmp, new DefaultPDUFactory(monitTarget.getVersion() == SnmpConstants.version1 ? PDU.GETNEXT : PDU.GETBULK));
        for (String root : rootOids) {
            for (TreeEvent event : treeUtils.getSubtree(monitTarget, new OID(root))) {
                if (event.isError()) {
                    logger.fine(String.format("SNMP walk of %1$s on %2$s: %3$s", root, address, event.getErrorMessage()));
                    // Stops at the first error; values already passed to the consumer stay with
                    // it.
                    return false;
                }
                // Events without bindings are skipped.
                if (event.getVariableBindings() != null) {
                    for (VariableBinding vb : event.getVariableBindings()) {
                        consumer.accept(variable(vb));
                    }
                }
            }
        }
        return true;
    }

    /**
     * One GET (-96) or GETNEXT (-95) request. GET values keep their exception syntax (noSuchObject,
     * noSuchInstance); GETNEXT values outside the asked subtrees are left out. An SNMP error status
     * gives an empty map.
     */
    public Map<String, OIDParameterVariable> getOidVariables(Snmp snmp, int pduType, String... oids) throws IOException {
        // The PDU is built for the target, so a v3 target gets a ScopedPDU.
        PDU pdu = new DefaultPDUFactory(pduType).createPDU(monitTarget);
        for (String oid : oids) {
            pdu.add(new VariableBinding(new OID(oid)));
        }
        // Sent synchronously; a null response means the request timed out after the target's
        // retries.
        ResponseEvent event = snmp.send(pdu, monitTarget);
        if (event == null || event.getResponse() == null) {
            throw new IOException("No SNMP response from " + address);
        }
        Map<String, OIDParameterVariable> result = new LinkedHashMap<>();
        // Any error status, e.g. noSuchName from a v1 agent, drops all bindings of the request.
        if (event.getResponse().getErrorStatus() != PDU.noError) {
            return result;
        }
        for (VariableBinding vb : event.getResponse().getVariableBindings()) {
            // For GETNEXT, exception bindings such as endOfMibView and OIDs that left every asked
            // subtree are skipped: a GETNEXT on 1.3.6.1.2.1.2.2.1.3 keeps 1.3.6.1.2.1.2.2.1.3.1
            // but drops 1.3.6.1.2.1.2.2.1.4.1.
            if (pduType == PDU.GETNEXT && (vb.isException() || Arrays.stream(oids).noneMatch(o -> vb.getOid().startsWith(new OID(o))))) {
                continue;
            }
            result.put(vb.getOid().toString(), variable(vb));
        }
        return result;
    }

    /**
     * Reads the in/out octet counters (ifInOctets, ifOutOctets, and ifHCInOctets, ifHCOutOctets where
     * the agent has them) of every interface whose ifType is one of ifTypes into out.
     *
     * @return ifIndex to ifType of those interfaces
     */
    public Map<Integer, Integer> readInterfaceIOStats(Snmp snmp, List<OIDParameterVariable> out, int[] ifTypes) throws IOException {
        Map<Integer, Integer> types = new HashMap<>();
        // The walk's last OID arc is the ifIndex, so 1.3.6.1.2.1.2.2.1.3.5 with type 6, when 6 is
        // in ifTypes, gives the entry 5 to 6.
        for (OIDParameterVariable var : getOidTableVariables(snmp, "1.3.6.1.2.1.2.2.1.3").values()) {
            int type = var.getVariableBinding().getVariable().toInt();
            // Only interfaces of the asked types are kept; an empty ifTypes array keeps none.
            if (Arrays.stream(ifTypes).anyMatch(t -> t == type)) {
                types.put(var.getVariableBinding().getOid().last(), type);
            }
        }
        for (Integer index : types.keySet()) {
            // The 32-bit and 64-bit counter pairs are separate GETs, so an error status on the
            // 64-bit pair, which gives an empty map, does not lose the 32-bit pair.
            for (String[] group : new String[][] {{"1.3.6.1.2.1.2.2.1.10." + index, "1.3.6.1.2.1.2.2.1.16." + index},
                    {"1.3.6.1.2.1.31.1.1.1.6." + index, "1.3.6.1.2.1.31.1.1.1.10." + index}}) {
                for (OIDParameterVariable var : getOidVariables(snmp, PDU.GET, group).values()) {
                    // Counters the agent lacks come back as exception bindings and are left out.
                    if (!var.getVariableBinding().isException()) {
                        out.add(var);
                    }
                }
            }
        }
        return types;
    }

    /**
     * GETs the OIDs in a session of its own; an empty map when the device does not answer.
     */
    public Map<String, OIDParameterVariable> readOidValues(String... oids) {
        Snmp snmp = null;
        try {
            // A fresh session per call, closed in finally even when opening fails.
            snmp = getSnmpSession();
            return getOidVariables(snmp, PDU.GET, oids);
        } catch (IOException ex) {
            logger.log(Level.WARNING, ex.getMessage(), ex);
            return new HashMap<>();
        } finally {
            closeSession(snmp);
        }
    }
}
