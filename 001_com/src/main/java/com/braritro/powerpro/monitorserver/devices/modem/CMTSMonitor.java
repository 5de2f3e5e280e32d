/*
 * Polls a CMTS over SNMP and turns its cable-modem tables into one CMTSMonitorInfo per pass.
 * readMonitoringValues calls getOidValues, which uses one session for a fixed sequence of reads:
 * the upstream SNR table, the channel frequency and width tables, the DOCSIS 2 modem table column
 * by column, the DOCSIS 3 tables when a probe read returns data, and then the per-interface IO
 * statistics. Each modem is a ModemStatus in a map keyed by the modem index taken from the last
 * OID component, and the per-row callbacks fill it field by field, so the order in which columns
 * are read matters. A registered modem whose MAC matches a known device gets a CMMonitoringThread
 * registered with the SnmpPoolManager. postProcessData then counts registered modems per
 * interface, with upstream interfaces under positive keys and downstream interfaces under negative
 * ones.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.powerpro.cablemodem.mserver.CMTSModemInfo;
import com.braritro.powerpro.cablemodem.mserver.CMTSMonitorInfo;
import com.braritro.powerpro.cablemodem.mserver.ChannelMonitoringInfo;
import com.braritro.powerpro.cablemodem.mserver.CmStatus;
import com.braritro.powerpro.cablemodem.mserver.DOCSIS;
import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.MonitoringManager;
import com.braritro.powerpro.monitorserver.dto.DeviceDTO;
import com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;
import com.braritro.powerpro.monitorserver.snmp.SnmpResponseException;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.snmp4j.Snmp;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

/**
 * Modem data is rebuilt on every call to getOidValues; only the iteration number, the pool manager
 * and the inherited fields outlive a pass.
 */
public class CMTSMonitor extends SNMPBaseMonitor {

    private final static Logger LOGGER = Logger.getLogger(CMTSMonitor.class.getName());

    private final static String activeModemsOid = "1.3.6.1.2.1.10.127.1.3.3.1.0";
    /**
     * Column numbers of the DOCSIS 2 modem table under 1.3.6.1.2.1.10.127.1.3.3.1. The handler
     * sees a column's position in this array, not its number, so position 0 is column 2 (MAC) and
     * position 5 is column 9 (status); reordering the array changes what every case in
     * docsis2ModemInfoFunction stores.
     */
    private final static String[] statusIndexes = {"2", "3", "4", "5", "6", "9", "10", "11", "13", "14", "16", "17"};
    /**
     * Column numbers walked under 1.3.6.1.4.1.4491.2.1.20.1.4.1; in docsis3UpstreamFunction,
     * positions 0 to 5 select power level, SNR, micro-reflections and the three codeword counters.
     */
    private final static String[] docsis3StatusIndexes = {"3", "4", "5", "7", "8", "9"};
    /**
     * Interface types handed to readInterfaceIOStats; of these, getOidValues treats 128 as
     * downstream and 129 and 205 as upstream, and ignores the rest.
     */
    private final static int[] supportedIntfTypes = new int[]{6, 117, 127, 128, 129, 160, 205};

    /**
     * Iteration of the pass that created this monitor; it is reported to MonitoringManager and
     * passed unchanged to each per-modem thread started from here.
     */
    private int monitorIteration;
    /**
     * When null, registered modems are still listed but no per-modem thread is started; only the
     * packet constructor or the setter assigns it.
     */
    private SnmpPoolManager snmpPoolManager;

    public CMTSMonitor() {
    }

    public int getMonitorIteration() {
        return monitorIteration;
    }

    public CMTSMonitor(DeviceOIDParameterPacket packet, int monitorIteration, SnmpPoolManager snmpPoolManager) {
        super(packet);
        this.monitorIteration = monitorIteration;
        this.snmpPoolManager = snmpPoolManager;
    }

    /**
     * Leaves monitorIteration at 0 and snmpPoolManager null until the setter is called.
     */
    public CMTSMonitor(int timeout, int retry) {
        super(timeout, retry);
    }

    public void monitorDeviceParameters() throws UnknownHostException, InterruptedException {
    }

    /**
     * Error boundary of a pass: it counts the iteration with MonitoringManager before reading, and
     * turns any exception into a SEVERE log entry and a null result, so callers must handle null.
     */
    public CMTSMonitorInfo readMonitoringValues() {
        LOGGER.fine(String.format("Reading SNMP values for CMTS IP %1$s", address.toString()));

        try {
            MonitoringManager.getInstance().incrementMonitorIteration(packet.getDeviceId(), monitorIteration);
            return getOidValues();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * The SNR map is built first because the DOCSIS 2 handler uses it to replace zero SNR values
     * for each modem.
     */
    public CMTSMonitorInfo getOidValues() throws Exception {
        LOGGER.fine(String.format("Reading SNMP values for CMTS IP %1$s", address.toString()));

        // The cast picks the String-taking constructor overload; the info starts empty and is
        // filled below.
        CMTSMonitorInfo monitorInfo = new CMTSMonitorInfo((String) null);
        Snmp snmpSession = getSnmpSession();

        try {
            monitPdu.clear();

            Map<String, VariableBinding> upstreamSnrMap = readCMTSUpstreamSNR(snmpSession, monitorInfo);
            Map<Integer, ModemStatus> modemStatusMap = readModemsDataFromCMTS(snmpSession, upstreamSnrMap);

            // On a null map, the info is returned holding only the SNR rows read so far.
            if (modemStatusMap == null) {
                return monitorInfo;
            }

            // Must run before the modem list below is built: besides counting modems per
            // interface, it calls complete() on every registered modem.
            Map<Integer, Integer> activeModemsMap = postProcessData(modemStatusMap);
            // Every modem in the map is listed, including unregistered ones and DOCSIS 3 entries
            // that never received a MAC or IP.
            monitorInfo.getModemInfoList().addAll(
                    modemStatusMap.values().stream().map(ms -> CMTSModemInfo.builder()
                            .mac(ms.getMac())
                            .ip(ms.getIp())
                            .upstreamIndex(ms.getPrimaryUpstreamIndex())
                            .downstreamIndex(ms.getPrimaryDownstreamIndex())
                            .status(ms.getStatus())
                            .build())
                            .collect(Collectors.toList()));
            List<ModemStatus> modemsToProcess = modemStatusMap.values().stream()
                    .filter((ModemStatus modemStatus) -> (modemStatus.getMac() != null))
                    .filter((modemStatus) -> (modemStatus.getIp() != null && !modemStatus.getIp().equals("0.0.0.0")))
                    .filter((modemStatus) -> (modemStatus.status == CmStatus.registrationComplete))
                    .collect(Collectors.toList());
            int activeModems = modemsToProcess.size();

            if (activeModemsMap != null) {
                // Positive keys are upstream interfaces, negative keys are downstream interfaces
                for (Integer intfIndex : activeModemsMap.keySet()) {
                    int interfaceModems = activeModemsMap.get(intfIndex);
                    if (intfIndex > 0) {
                        monitorInfo.getUpstreamActivityMap().put(intfIndex, interfaceModems);
                    } else {
                        // Undoes the sign that postProcessData applied, e.g. key -7 with 4 modems
                        // becomes downstream ifIndex 7 mapped to 4.
                        intfIndex = intfIndex * -1;
                        monitorInfo.getDownstreamActivityMap().put(intfIndex, interfaceModems);
                    }
                }
                LOGGER.fine(String.format("Read interface IO data for CMTS IP %1$s", address.toString()));
                List<OIDParameterVariable> oidList = new ArrayList<>();
                // Fills oidList with IO counter bindings and returns the type of each supported
                // interface, keyed by ifIndex.
                Map<Integer, Integer> interfaceTypes = readInterfaceIOStats(snmpSession, oidList, supportedIntfTypes);
                // Keys are full OID strings, added to the parameter map that already holds the SNR
                // rows.
                monitorInfo.getOidParameters().putAll(
                        oidList.stream()
                        .collect(Collectors.toMap(v -> v.getVariableBinding().getOid().toString(), v -> v)));

                // Each interface of the handled types returned by readInterfaceIOStats that has no
                // registered modem gets an explicit 0, so idle interfaces still appear in the
                // activity maps.
                for (Integer index : interfaceTypes.keySet()) {
                    switch (interfaceTypes.get(index)) {
                        case 129:
                        case 205:
                            break;
                        case 128:
                            // Downstream interfaces are negated to match the activeModemsMap key
                            // form before the containsKey check, e.g. ifIndex 7 of type 128 is
                            // looked up as -7.
                            index = index * -1;
                            break;
                        default:
                            continue;
                    }
                    if (!activeModemsMap.containsKey(index)) {
                        if (index < 0) {
                            index = index * -1;
                            monitorInfo.getDownstreamActivityMap().put(index, 0);
                        } else {
                            monitorInfo.getUpstreamActivityMap().put(index, 0);
                        }
                    }
                }
            }

            monitorInfo.setActiveModems(activeModems);

        } catch (Exception ex) {
            // On failure, the session is closed with the extra true argument before the exception
            // is rethrown; the finally block's one-argument close runs on both paths.
            closeSession(snmpSession, true);

            throw ex;
        } finally {
            closeSession(snmpSession);
        }
        return monitorInfo;
    }

    /**
     * Handles one binding of the DOCSIS 2 modem table, where index is the column's position in
     * statusIndexes. Because readOidData walks whole columns in that order, MAC, IP and primary
     * channel indexes are set for every modem before any later column is processed.
     */
    private void docsis2ModemInfoFunction(Map<String, VariableBinding> upstreamSnrMap, Map<Integer, ModemStatus> modemStatusMap, String currentOid, VariableBinding variable, int index, Map<Integer, ChannelMonitoringInfo> downstreamMap, Map<Integer, ChannelMonitoringInfo> upstreamMap) {
        // The modem index is the last OID component, e.g. ...1.3.3.1.2.17 gives 17.
        Integer modemIndex = Integer.parseInt(currentOid.substring(currentOid.lastIndexOf(".") + 1, currentOid.length()));
        // Only the MAC column creates a ModemStatus. For an unknown index, a later column gets
        // null from computeIfAbsent, which inserts nothing, and the row is ignored.
        ModemStatus modemStatus = modemStatusMap.computeIfAbsent(modemIndex, k -> index == 0 ? new ModemStatus() : null);
        if (modemStatus == null) {
            return;
        }

        Variable v = variable.getVariable();
        switch (index) {
            case 0:
                // The MAC is stored as a hex string; it is upper-cased later for the device
                // lookup.
                modemStatus.setMac(((OctetString) v).toHexString());
                break;
            case 1:
                modemStatus.setIp(v.toString());
                break;
            case 2: {
                modemStatus.downstreamIfIndex.add(v.toInt());
                modemStatus.primaryDownstreamIndex = v.toInt();
                // The channel entry is seeded from the frequency and width found for that ifIndex
                // in the downstream channel map.
                modemStatus.cmtsDownstreamInfoMap.computeIfAbsent(modemStatus.getPrimaryDownstreamIndex(),
                        k -> new ChannelMonitoringInfo(downstreamMap.get(modemStatus.getPrimaryDownstreamIndex())));
            }
            break;
            case 3: {
                modemStatus.primaryUpstreamIndex = v.toInt();
                modemStatus.upstreamIfIndex.add(v.toInt());
            }
            break;
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11: {
                // Upstream metrics are stored only once the upstream index column has set a
                // primary upstream, and all of them go to that one channel entry.
                if (modemStatus.getPrimaryUpstreamIndex() != -1) {
                    ChannelMonitoringInfo monInfo = modemStatus.cmtsUpstreamInfoMap.computeIfAbsent(
                            modemStatus.getPrimaryUpstreamIndex(),
                            k -> new ChannelMonitoringInfo(upstreamMap.get(modemStatus.getPrimaryUpstreamIndex())));

                    switch (index) {
                        case 4:
                            monInfo.setPowerLevel(v.toInt());
                            break;
                        case 6:
                            monInfo.setCorrect(v.toLong());
                            break;
                        case 10:
                        // Positions 7 and 10 both write the corrected counter, so the value from
                        // the later column, position 10, is the one kept.
                        case 7:
                            monInfo.setCorrected(v.toLong());
                            break;
                        case 8:
                            // A per-modem SNR of 0 is replaced by the CMTS upstream SNR, looked up
                            // by the primary upstream ifIndex as a string, the same form
                            // readCMTSUpstreamSNR uses for its keys; with no such entry the 0 is kept.
                            if (v.toInt() == 0) {
                                VariableBinding var = upstreamSnrMap.get("" + modemStatus.getPrimaryUpstreamIndex());
                                monInfo.setSnr(var != null ? var.getVariable().toInt() : v.toInt());
                            } else {
                                monInfo.setSnr(v.toInt());
                            }
                            break;
                        case 9:
                            monInfo.setMicroReflections(v.toLong());
                            break;
                        case 11:
                            monInfo.setUncorrected(v.toLong());
                            break;
                    }
                }
            }
            break;
            case 5: {
                // The integer value is used as an ordinal into CmStatus, so a value n selects the
                // n-th constant.
                modemStatus.status = CmStatus.values()[v.toInt()];

                // A registered modem with a usable IP is handed to its own monitoring thread as
                // soon as its status row is read, before the DOCSIS 3 data and postProcessData are
                // applied to the same ModemStatus.
                if (modemStatus.status == CmStatus.registrationComplete
                        && modemStatus.getMac() != null && modemStatus.getIp() != null
                        && !modemStatus.getIp().equals("0.0.0.0") && snmpPoolManager != null) {

                    DeviceDTO devDto = null;
                    try {
                        // A failed lookup is logged and then handled like an unknown MAC.
                        devDto = MonitoringManager.getInstance().getDeviceByMacAddress(modemStatus.getMac().toUpperCase());
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, e.getMessage(), e);
                    }

                    Integer modemId = devDto != null ? devDto.getId() : null;
                    // A modem with no matching device gets no thread; break leaves the switch.
                    if (modemId == null) {
                        break;
                    }

                    changeCMMonitorThreadState(modemId, modemStatus.getIp(), monitorIteration, modemStatus);
                }
            }
            break;
        }
    }

    /**
     * Reads the CMTS upstream SNR column and keys its rows by the upstream ifIndex as a string,
     * e.g. OID ...4.1.5.3 becomes key 3. The raw response also becomes the info's OID parameter
     * map.
     */
    private Map<String, VariableBinding> readCMTSUpstreamSNR(Snmp snmpSession, CMTSMonitorInfo monitorInfo) throws Exception {
        Map<String, VariableBinding> upstreamSnrMap = new HashMap<>();

        Map<String, OIDParameterVariable> response = getOidTableVariables(snmpSession, "1.3.6.1.2.1.10.127.1.1.4.1.5");
        for (OIDParameterVariable var : response.values()) {
            VariableBinding variable = var.getVariableBinding();
            String oid = variable.getOid().toString();
            String upstreamIfIndex = oid.substring(oid.lastIndexOf(".") + 1);
            upstreamSnrMap.put(upstreamIfIndex, variable);
        }
        monitorInfo.setOidParameters(response);

        return upstreamSnrMap;
    }

    /**
     * Counts registered modems once per upstream and downstream ifIndex they list, with downstream
     * interfaces negated. For example, two registered modems on upstream 3, one of them also on
     * downstreams 5 and 6, give {3: 2, -5: 1, -6: 1}.
     */
    private Map<Integer, Integer> postProcessData(Map<Integer, ModemStatus> modemStatusMap) throws Exception {
        LOGGER.fine(String.format("Post process data from CMTS IP %1$s", address.toString()));

        Map<Integer, Integer> result = new HashMap<>();
        List<ModemStatus> modemsToProcess = modemStatusMap.values().stream()
                .filter((ModemStatus modemStatus1) -> (modemStatus1.getMac() != null))
                .filter((modemStatus1) -> (modemStatus1.getIp() != null && !modemStatus1.getIp().equals("0.0.0.0")))
                .filter((modemStatus1) -> (modemStatus1.status == CmStatus.registrationComplete))
                .collect(Collectors.toList());
        for (ModemStatus modemStatus : modemsToProcess) {
            for (int index : modemStatus.upstreamIfIndex) {
                countActiveModem(result, index);
            }

            // Downstream interfaces are counted under negative indexes
            for (int index : modemStatus.downstreamIfIndex) {
                countActiveModem(result, (index * -1));
            }

            // complete() is called only on counted modems, after all their indexes have been read.
            modemStatus.complete();
        }

        return result;
    }

    /**
     * Builds a monitoring packet for the known device, replaces its address with the IP the CMTS
     * reported, and registers a CMMonitoringThread that holds the same ModemStatus object. Any
     * exception is logged and not rethrown, so one modem cannot stop the CMTS table walk.
     */
    public void changeCMMonitorThreadState(Integer deviceId, String ipAddress,
            Integer monitorIteration, ModemStatus modemStatus) {

        try {
            DeviceOIDParameterPacket packet = snmpPoolManager.constructDeviceOIDParameterPacket(deviceId, null, null);
            // With no packet for the device, no thread is started.
            if (packet == null) {
                return;
            }

            LOGGER.fine(String.format("Starting Modem monitoring thread for IP %1$s", ipAddress));

            packet.setIpAddress(ipAddress);

            CMMonitoringThread thread = new CMMonitoringThread(packet, monitorIteration, modemStatus);
            snmpPoolManager.registerThread(thread, false);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Adds one to the count for the key, or stores 1 for a new key.
     */
    private void countActiveModem(Map<Integer, Integer> result, Integer index) {
        result.merge(index, 1, (a, b) -> a + b);
    }

    /**
     * Walks each column rootOid.suffix in array order and hands every row to processValue together
     * with that column's array position.
     */
    private boolean readOidData(Snmp snmpSession, String rootOid, String[] statusIndexes, ProcessValue processValue) throws Exception {
        for (int index = 0; index < statusIndexes.length; index++) {
            String currentOid = rootOid + "." + statusIndexes[index];
            // A lambda may only capture an effectively final local, hence the copy of the loop
            // counter.
            final int finalIndex = index;

            if (!getOidTableVariables(snmpSession,
                    (var) -> {
                        processValue.processValue(var.getVariableBinding().getOid().toString(),
                                var.getVariableBinding(), finalIndex);
                    },
                    currentOid)) {
                // When the table read reports false, the remaining columns are not read in this
                // pass.
                break;
            }

        }

        return false;
    }

    /**
     * Builds channel entries keyed by ifIndex (the last OID component) from the frequency rows,
     * then sets the width on the entry with the same ifIndex. Each width row needs a frequency row
     * for its ifIndex, because the entry is used without a null check. Example: ...1.1.2.1.2.4 = f
     * and ...1.1.2.1.3.4 = w give entry 4 with frequency f and width w.
     */
    private Map<Integer, ChannelMonitoringInfo> extractChannelInformation(Map<String, OIDParameterVariable> channelResponse, String frequencyOid, String widthOid) {
        Map<Integer, ChannelMonitoringInfo> responseMap = channelResponse.keySet().stream()
                .filter((o) -> (o.startsWith(frequencyOid)))
                .map(channelResponse::get)
                .map(OIDParameterVariable::getVariableBinding)
                .collect(Collectors.toMap(
                        o -> o.getOid().last(),
                        o -> new ChannelMonitoringInfo(o.getOid().last(), o.getVariable().toInt())
                ));

        channelResponse.keySet().stream()
                .filter(o -> o.startsWith(widthOid))
                .map(channelResponse::get)
                .map(OIDParameterVariable::getVariableBinding)
                .forEach(o -> {
                    responseMap.get(o.getOid().last()).setWidth(o.getVariable().toInt());
                });

        return responseMap;
    }

    private Map<Integer, ModemStatus> readModemsDataFromCMTS(Snmp snmpSession, Map<String, VariableBinding> upstreamSnrMap) throws Exception {
        LOGGER.fine(String.format("Reading DOCSIS 2 data from CMTS IP %1$s", address.toString()));

        // One request covers four columns: downstream and upstream frequency and width. Both
        // channel maps are cut from this shared response by OID prefix.
        final Map<String, OIDParameterVariable> channelResponse = getOidTableVariables(snmpSession,
                "1.3.6.1.2.1.10.127.1.1.1.1.2", "1.3.6.1.2.1.10.127.1.1.1.1.3",
                "1.3.6.1.2.1.10.127.1.1.2.1.2", "1.3.6.1.2.1.10.127.1.1.2.1.3");
        final Map<Integer, ChannelMonitoringInfo> downstreamMap
                = extractChannelInformation(channelResponse, "1.3.6.1.2.1.10.127.1.1.1.1.2", "1.3.6.1.2.1.10.127.1.1.1.1.3");
        final Map<Integer, ChannelMonitoringInfo> upstreamMap
                = extractChannelInformation(channelResponse, "1.3.6.1.2.1.10.127.1.1.2.1.2", "1.3.6.1.2.1.10.127.1.1.2.1.3");

        final Map<Integer, ModemStatus> modemMap = new HashMap<>();
        boolean exit = readOidData(snmpSession, "1.3.6.1.2.1.10.127.1.3.3.1", statusIndexes,
                (oid, variable, index) -> {
                    docsis2ModemInfoFunction(upstreamSnrMap, modemMap, oid, variable, index, downstreamMap, upstreamMap);
                });

        if (exit) {
            return null;
        }

        // Probe read of one DOCSIS 3 column; an empty result means the CMTS is handled as DOCSIS 2
        // only, and the map is returned as it is.
        Map<String, OIDParameterVariable> response = getOidVariables(snmpSession, -95, "1.3.6.1.4.1.4491.2.1.20.1.3.1.2");
        if (response.isEmpty()) {
            return modemMap;
        }

        LOGGER.fine(String.format("Reading DOCSIS 3 data from CMTS IP %1$s", address.toString()));
        Map<Integer, Map<Integer, Integer>> downstreamInterfaceMap = new HashMap<>();

        // Sets macDomain, rcsId and tcsId on each modem, and builds, per MAC domain, a map from
        // this table's value to the downstream ifIndex.
        getOidTableVariables(snmpSession,
                oid -> {
                    processDocsis3Oid(oid, downstreamInterfaceMap, modemMap, downstreamMap);
                },
                "1.3.6.1.4.1.4491.2.1.20.1.3.1.11", "1.3.6.1.4.1.4491.2.1.20.1.3.1.12",
                "1.3.6.1.4.1.4491.2.1.20.1.3.1.7", "1.3.6.1.4.1.4491.2.1.20.1.5.1.3");

        // Read after the callbacks above, because the lookup keys are built from each modem's
        // macDomain and rcsId.
        response = getOidTableVariables(snmpSession, "1.3.6.1.4.1.4491.2.1.20.1.23.1.2");
        for (Integer modemIndex : modemMap.keySet()) {
            ModemStatus modemStatus = modemMap.get(modemIndex);
            // A receive or transmit id of at least 256 marks the modem as DOCSIS3_0, which also
            // lets docsis3UpstreamFunction accept its rows; only a receive id of 256 or more leads
            // to the downstream lookup below.
            if (modemStatus != null && (modemStatus.rcsId >= 256 || modemStatus.tcsId >= 256)) {
                modemStatus.setDocsis(DOCSIS.DOCSIS3_0);
                if (modemStatus.rcsId < 256) {
                    continue;
                }
                String key = "1.3.6.1.4.1.4491.2.1.20.1.23.1.2."
                        + modemStatus.macDomain + "." + modemStatus.rcsId;
                // Syntax 4 is OCTET STRING; a value of any other type leaves the modem's
                // downstream list unchanged.
                if (response.containsKey(key)
                        && response.get(key).getVariableBinding().getVariable().getSyntax() == 4) {

                    byte[] downstreamIndexes = ((OctetString) response.get(key).getVariableBinding().getVariable()).getValue();

                    // An unknown MAC domain gives an empty map, so no downstream channel is added.
                    Map<Integer, Integer> intfMap = downstreamInterfaceMap.getOrDefault(modemStatus.macDomain, new HashMap<>());
                    List<Integer> idxList;
                    try {
                        // Each byte is read unsigned and kept only if the MAC domain maps it to an
                        // ifIndex, e.g. bytes {1, 3} with map {1: 1001} give [1001]; a byte 0xFF
                        // is looked up as 255.
                        idxList = IntStream.range(0, downstreamIndexes.length)
                                .map(i -> downstreamIndexes[i] & 0xff)
                                .filter(intfMap::containsKey)
                                .map(intfMap::get)
                                .boxed()
                                .collect(Collectors.toList());
                    } catch (Exception e) {
                        // Prints the modem index and the raw value to standard output, then
                        // rethrows, so getOidValues closes the session.
                        System.out.println(modemIndex + "-"
                                + response.get(key).getVariableBinding().getVariable().toString());
                        throw e;
                    }
                    modemStatus.downstreamIfIndex.addAll(idxList);
                    for (Integer idx : idxList) {
                        // An existing channel entry, such as the primary downstream set in the
                        // DOCSIS 2 pass, is kept.
                        if (modemStatus.cmtsDownstreamInfoMap.containsKey(idx)) {
                            continue;
                        }
                        modemStatus.cmtsDownstreamInfoMap.put(idx, new ChannelMonitoringInfo(downstreamMap.get(idx)));
                    }
                }
            }
        }
        // DOCSIS 3 upstream columns are read last because their handler accepts only modems
        // already marked DOCSIS3_0 above.
        exit = readOidData(snmpSession, "1.3.6.1.4.1.4491.2.1.20.1.4.1", docsis3StatusIndexes,
                (oid, variable, index) -> {
                    docsis3UpstreamFunction(modemMap, oid, variable, index, upstreamMap);
                });
        if (exit) {
            return null;
        }

        return modemMap;
    }

    /**
     * Parses the last OID component as the modem index. Unlike the DOCSIS 2 handler, it creates a
     * ModemStatus for an unseen index, so such an entry can have no MAC or IP.
     */
    private ModemStatus getModemStatus(final Map<Integer, ModemStatus> modemMap, final String oid) {
        Integer modemIndex = Integer.parseInt(oid.substring(oid.lastIndexOf(".") + 1));
        return modemMap.computeIfAbsent(modemIndex, k -> new ModemStatus());
    }

    /**
     * Dispatches one DOCSIS 3 row by OID prefix; the prefix checks are independent, so each row is
     * tested against all four.
     */
    private void processDocsis3Oid(final OIDParameterVariable oid,
            final Map<Integer, Map<Integer, Integer>> downstreamInterfaceMap,
            final Map<Integer, ModemStatus> modemMap,
            Map<Integer, ChannelMonitoringInfo> downstreamMap) {

        String oidStr = oid.getVariableBinding().getOid().toString();
        if (oidStr.startsWith("1.3.6.1.4.1.4491.2.1.20.1.3.1.7")) {
            ModemStatus modemStatus = getModemStatus(modemMap, oidStr);
            modemStatus.macDomain = oid.getVariableBinding().getVariable().toInt();
        }
        if (oidStr.startsWith("1.3.6.1.4.1.4491.2.1.20.1.3.1.11")) {
            ModemStatus modemStatus = getModemStatus(modemMap, oidStr);
            modemStatus.rcsId = oid.getVariableBinding().getVariable().toInt();
        }
        if (oidStr.startsWith("1.3.6.1.4.1.4491.2.1.20.1.3.1.12")) {
            ModemStatus modemStatus = getModemStatus(modemMap, oidStr);
            modemStatus.tcsId = oid.getVariableBinding().getVariable().toInt();
        }
        if (oidStr.startsWith("1.3.6.1.4.1.4491.2.1.20.1.5.1.3")) {

            OID oid1 = oid.getVariableBinding().getOid();
            // Rows of this column end in macDomain.ifIndex, and only ifIndexes present in the
            // downstream channel map are recorded. Example: ...5.1.3.2.1001 with value 4 stores
            // downstreamInterfaceMap[2][4] = 1001.
            int intfIndex = oid1.last();
            if (downstreamMap.containsKey(intfIndex)) {
                int macDomain = oid1.get(oid1.size() - 2);
                Map<Integer, Integer> macDomainMap = downstreamInterfaceMap.computeIfAbsent(macDomain, k -> new HashMap<>());
                macDomainMap.put(oid.getVariableBinding().getVariable().toInt(), intfIndex);
            }
        }
    }

    /**
     * Rows end in modemIndex.upstreamIfIndex, e.g. ...4.1.3.17.80 is modem 17 on upstream 80;
     * index is the column's position in docsis3StatusIndexes.
     */
    private void docsis3UpstreamFunction(Map<Integer, ModemStatus> modemMap, String oid, VariableBinding variable, int index, Map<Integer, ChannelMonitoringInfo> upstreamMap) {

        String upstreamIf = oid.substring(oid.lastIndexOf(".") + 1);
        oid = oid.substring(0, oid.lastIndexOf("."));

        Integer modemIndex = Integer.parseInt(oid.substring(oid.lastIndexOf(".") + 1));
        // computeIfAbsent with a function that returns null only looks up; it never adds a modem.
        ModemStatus modemStatus = modemMap.computeIfAbsent(modemIndex, k -> null);
        if (modemStatus == null || modemStatus.getDocsis() != DOCSIS.DOCSIS3_0) {
            return;
        }

        int upstreamIntfIndex = Integer.parseInt(upstreamIf);
        // Each upstream channel of the modem gets its own entry, seeded from the frequency and
        // width for that ifIndex.
        ChannelMonitoringInfo monInfo = modemStatus.cmtsUpstreamInfoMap.computeIfAbsent(upstreamIntfIndex,
                k -> new ChannelMonitoringInfo(upstreamMap.get(upstreamIntfIndex)));

        Variable v = variable.getVariable();
        switch (index) {
            case 0: {
                // Only position 0 records the channel in upstreamIfIndex, which postProcessData
                // counts; the entry's index is set here as well.
                modemStatus.upstreamIfIndex.add(upstreamIntfIndex);
                monInfo.setIndex(upstreamIntfIndex);
                monInfo.setPowerLevel(v.toInt());
            }
            break;
            case 1:
                monInfo.setSnr(v.toInt());
                break;
            case 2:
                monInfo.setMicroReflections(v.toLong());
                break;
            case 3:
                monInfo.setCorrect(v.toLong());
                break;
            case 4:
                monInfo.setCorrected(v.toLong());
                break;
            case 5:
                monInfo.setUncorrected(v.toLong());
                break;
        }
    }

    /**
     * Reports every CMTS as live without an SNMP request; the arguments are not used.
     */
    @Override
    public boolean isDeviceLive(String address, Object monitor, Object lock) throws SnmpResponseException {
        return true;
    }

    public SnmpPoolManager getSnmpPoolManager() {
        return snmpPoolManager;
    }

    public void setSnmpPoolManager(SnmpPoolManager snmpPoolManager) {
        this.snmpPoolManager = snmpPoolManager;
    }

    /**
     * Callback for each table row, receiving the OID string, the binding, and the column's
     * position in the array passed to readOidData.
     */
    interface ProcessValue {

        void processValue(String oid, VariableBinding variable, int index);
    }
}
