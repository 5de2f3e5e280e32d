/*
 * Starts one SNMP agent, a CentralServer and a monitoring-server child process once for all tests,
 * and registers device 1 under SNMP config 1, which points at that agent. The tests then send
 * text-built request packets through the central server and check the packets the monitoring
 * server sends back. The await helpers take packets of one class from the central server's shared
 * list and filter them by queue id, timestamp, iteration or status. Non-matching packets they take
 * are dropped, and each helper returns null once its deadline has passed. cmts registers the CMTS
 * and modem devices only once, however many tests call it.
 */
package com.braritro.powerpro.monitorserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

import com.braritro.powerpro.cablemodem.mserver.CMTSMonitorInfo;
import com.braritro.powerpro.cablemodem.mserver.ChannelMonitoringInfo;
import com.braritro.powerpro.cablemodem.mserver.CmStatus;
import com.braritro.powerpro.cablemodem.mserver.DOCSIS;
import com.braritro.powerpro.cablemodem.mserver.FindModemResponse;
import com.braritro.powerpro.cablemodem.mserver.ModemMonitoringData;
import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.response.InterfaceDetails;
import com.braritro.powerpro.monitoring.mserver.response.InterfaceStatusPacket;
import com.braritro.powerpro.monitoring.mserver.response.OIDResponsePacket;
import com.braritro.powerpro.monitoring.mserver.response.PingResponsePacket;
import com.braritro.powerpro.monitoring.mserver.response.PingStatusPacket;
import com.braritro.powerpro.monitoring.mserver.response.ResponseStatusPacket;

import stubs.central.CentralServer;

/**
 * The monitoring server's SNMP jobs (README "Monitoring server"), from the program's start against
 * Debian's snmpd on a loopback port and the central-server stand-in.
 */
public class SnmpJobsTest {
    /**
     * Prefix of the request packet classes, so each command line only adds the simple class name
     * and its fields.
     */
    static final String P = "com.braritro.powerpro.monitoring.mserver.request.";
    static final String SYS_DESCR = "1.3.6.1.2.1.1.1.0";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every agent process started, including the three cmts adds; stop destroys them all.
     */
    static List<Process> agents = new java.util.ArrayList<>();
    static int snmpPort;
    static File dir;
    static CentralServer central;
    static int centralPort;
    static ServerProcess server;

    /** An SNMP device stand-in (stubs/snmp/start-agent): snmpd, with the DOCSIS tables of the data file if one is given. */
    static Process agent(File dir, String address, int port, String... data) throws Exception {
        // The script gets the listening address as address:port, then each data file as an
        // absolute path under stubs/snmp.
        List<String> command = new java.util.ArrayList<>(Arrays.asList(new File("stubs/snmp/start-agent").getAbsolutePath(), address + ":" + port));
        for (String file : data)
            command.add(new File("stubs/snmp/" + file).getAbsolutePath());
        // Each agent logs to a file named from its address and port, so the two modem agents,
        // which share a port, still get separate logs.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(dir, "agent-" + address + "-" + port + ".log")).start();
        agents.add(p);
        // A fixed half-second pause gives the agent time to bind before it is queried; nothing
        // else checks that it is ready.
        Thread.sleep(500);
        return p;
    }

    @BeforeClass
    public static void start() throws Exception {
        dir = tmp.newFolder();
        // The agent's port is picked before the agent starts, so the same number can be put into
        // config 1 below.
        snmpPort = ServerProcess.freeUdpPort();
        agent(dir, "127.0.0.1", snmpPort);
        centralPort = ServerProcess.freePort();
        central = new CentralServer(centralPort);
        // The server reaches the central port on its own; awaitAgent blocks up to 30 seconds for
        // its handshake and throws if it never comes, so the packets below go to a connected
        // agent.
        server = new ServerProcess(dir).start(centralPort);
        central.awaitAgent(30000);
        // Config 1 uses community public for reads and private for writes, with a one-second
        // timeout and one retry; the SET in oneShotRequests relies on the write community.
        central.command(P + "ServerSNMPConfigPacket id=1 port=" + snmpPort + " readCommunity=public writeCommunity=private snmpVersion=2c timeout=1000 retries=1");
        central.command(P + "RegisterDevicePacket deviceId=1 ipAddress=127.0.0.1 deviceTypeName=SNMPNetworkDeviceDto configId=1 mac=00:11:22:33:44:01");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The server is stopped first, then the central server, then the agents it was polling.
        server.stop();
        central.close();
        for (Process agent : agents) {
            agent.destroy();
            agent.waitFor();
        }
    }

    /**
     * Takes packets of the class one by one until one has this queue id. A packet with another id
     * or none is consumed and lost to later awaits. The null check comes before the comparison
     * because unboxing a null Integer would throw. The time left shrinks on each pass, and the
     * loop ends when central.await returns null after the deadline.
     */
    static <T extends OIDResponsePacket> T awaitResponse(Class<T> type, int queueId, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        T p;
        while ((p = central.await(type, end - System.currentTimeMillis())) != null)
            if (p.getQueueId() != null && p.getQueueId() == queueId)
                return p;
        return null;
    }

    /**
     * A one-shot request for device 1 on the given queue; maxRepetitions 3 is the GETBULK
     * repetition count, which matches the three values oneShotRequests expects back.
     */
    static OIDResponsePacket request(int queueId, int type, VariableBinding... bindings) throws Exception {
        DeviceOIDParameterPacket packet = new DeviceOIDParameterPacket();
        packet.setDeviceId(1);
        packet.setQueueId(queueId);
        packet.setOidRequestType(type);
        packet.setMaxRepetitions(3);
        packet.setOidParameters(Arrays.asList(bindings));
        central.send(packet);
        // Fails the test if no response with this queue id comes within 10 seconds.
        OIDResponsePacket response = awaitResponse(OIDResponsePacket.class, queueId, 10000);
        assertNotNull("response to request type " + type, response);
        return response;
    }

    static VariableBinding value(OIDResponsePacket response, String oid) {
        // The response's parameters are keyed by dotted OID text; the failure message lists the
        // keys that did arrive.
        OIDParameterVariable var = response.getOidParameters().get(oid);
        assertNotNull(oid + " in " + response.getOidParameters().keySet(), var);
        return var.getVariableBinding();
    }

    /** M6: one-shot GET, GETNEXT, SET and GETBULK; a missing OID comes back as noSuchObject. */
    @Test
    public void oneShotRequests() throws Exception {
        assertTrue(value(request(101, DeviceOIDParameterPacket.GET_OID, new VariableBinding(new OID(SYS_DESCR))), SYS_DESCR)
                .getVariable().toString().startsWith("Linux"));
        assertTrue(request(102, DeviceOIDParameterPacket.GETNEXT_OID, new VariableBinding(new OID("1.3.6.1.2.1.1.1")))
                .getOidParameters().containsKey(SYS_DESCR));
        // The SET's own response is only required to arrive; the GET that follows reads the value
        // back to show it was written.
        request(103, DeviceOIDParameterPacket.SET_OID, new VariableBinding(new OID("1.3.6.1.2.1.1.4.0"), new OctetString("noc@example.net")));
        assertEquals("noc@example.net", value(request(104, DeviceOIDParameterPacket.GET_OID, new VariableBinding(new OID("1.3.6.1.2.1.1.4.0"))),
                "1.3.6.1.2.1.1.4.0").getVariable().toString());
        // GETBULK starting from a column prefix; with three repetitions the response holds three
        // entries.
        assertEquals(3, request(105, DeviceOIDParameterPacket.GETBULK_OID, new VariableBinding(new OID("1.3.6.1.2.1.2.2.1.2")))
                .getOidParameters().size());

        // An OID the agent lacks still comes back as a key of the response, so the check is on the
        // binding's syntax code rather than on a value.
        VariableBinding missing = value(request(106, DeviceOIDParameterPacket.GET_OID, new VariableBinding(new OID("1.3.6.1.2.1.1.99.0"))), "1.3.6.1.2.1.1.99.0");
        assertEquals(128, missing.getSyntax());
    }

    /** The next periodic poll result for the OID without a queue id (persistent polling), sent after the given time. */
    static OIDResponsePacket awaitPoll(String oid, long after) throws Exception {
        // Only packets without a queue id, stamped after the given time and carrying the OID,
        // match; any others taken within the 15 seconds are dropped.
        long end = System.currentTimeMillis() + 15000;
        OIDResponsePacket p;
        while ((p = central.await(OIDResponsePacket.class, end - System.currentTimeMillis())) != null)
            if (p.getQueueId() == null && p.getTimeStamp() > after && p.getOidParameters().containsKey(oid))
                return p;
        return null;
    }

    /**
     * M7: persistent OID polling, restored after a restart (a stored poll of a device that was never
     * registered, stored first, is skipped), and transient polling for a queue.
     */
    @Test
    public void oidPolling() throws Exception {
        String upTime = "1.3.6.1.2.1.1.3.0";
        String inOctets = "1.3.6.1.2.1.2.2.1.10.1";
        // Taken before the commands, so even the earliest poll result counts as new.
        long start = System.currentTimeMillis();
        // Device 70 is never registered. Its poll is stored before device 1's, so after the
        // restart the server has to skip it and still restore both polls of device 1.
        central.command(P + "RequestStatusPacket deviceId=70 oidParameters=" + upTime + " timeout=1000 deviceMonitoringActive=true");
        central.command(P + "RequestStatusPacket deviceId=1 oidParameters=" + upTime + " timeout=1000 deviceMonitoringActive=true");
        central.command(P + "RequestStatusPacket deviceId=1 oidParameters=" + inOctets + " timeout=1000 deviceMonitoringActive=true");
        // One acknowledgement is awaited for the three commands; it is not tied to any one of
        // them.
        assertNotNull(central.await(ResponseStatusPacket.class, 10000));
        OIDResponsePacket first = awaitPoll(upTime, start);
        assertNotNull(first);
        // A second result stamped after the first shows that polling repeats rather than answering
        // once.
        assertNotNull("polled again", awaitPoll(upTime, first.getTimeStamp()));

        // With queueId=201 the results carry the queue id, so awaitResponse picks them up and
        // awaitPoll, which needs a null queue id, would skip them.
        central.command(P + "RequestStatusPacket deviceId=1 oidParameters=1.3.6.1.2.1.1.5.0 timeout=1000 deviceMonitoringActive=true queueId=201");
        assertTrue(awaitResponse(OIDResponsePacket.class, 201, 10000).getOidParameters().containsKey("1.3.6.1.2.1.1.5.0"));
        assertNotNull("polled again", awaitResponse(OIDResponsePacket.class, 201, 10000));

        // The same ServerProcess is restarted, with the same db directory and ports, so only
        // stored state can bring the polls back.
        server.stop();
        Thread.sleep(1000);
        // Taken after the one-second gap, so no result stamped before the stop can satisfy the
        // checks below.
        long restart = System.currentTimeMillis();
        server.start(centralPort);
        central.awaitAgent(30000);
        assertNotNull("persistent polling is restored at start", awaitPoll(upTime, restart));
        assertNotNull("every poll of the device is restored", awaitPoll(inOctets, restart));
        // Turns off each of the three polls this test stored, device 70's included, so later tests
        // sharing the server do not keep receiving them.
        for (String stored : new String[] {"70 oidParameters=" + upTime, "1 oidParameters=" + upTime, "1 oidParameters=" + inOctets})
            central.command(P + "RequestStatusPacket deviceId=" + stored + " timeout=1000 deviceMonitoringActive=false");
    }

    /** M8: ifTable polling: columns 1-6 once, then the counters each round, marked IF_TABLE. */
    @Test
    public void ifTablePolling() throws Exception {
        central.command(P + "IFTableStatusPacket deviceId=1 timeout=1000 deviceMonitoringActive=true queueId=301");
        // The first round carries the descriptive columns; the check expects column 2 of row 1 to
        // read lo.
        OIDResponsePacket first = awaitResponse(OIDResponsePacket.class, 301, 10000);
        assertEquals("IF_TABLE", first.getMarker());
        assertEquals("lo", value(first, "1.3.6.1.2.1.2.2.1.2.1").getVariable().toString());
        // A later round on the same queue must hold the inOctets counter of interface 1; value
        // fails the test if it is absent.
        OIDResponsePacket round = awaitResponse(OIDResponsePacket.class, 301, 10000);
        assertEquals("IF_TABLE", round.getMarker());
        value(round, "1.3.6.1.2.1.2.2.1.10.1");
        central.command(P + "IFTableStatusPacket deviceId=1 timeout=1000 deviceMonitoringActive=false queueId=301");
    }

    /** M9: interface status snapshot, one entry per interface. */
    @Test
    public void interfaceStatus() throws Exception {
        central.command(P + "RequestInterfaceStatusPacket deviceId=1 timeout=1000 deviceMonitoringActive=true queueId=401");
        // Takes the next InterfaceStatusPacket whatever its queue id and only then checks that it
        // is 401.
        InterfaceStatusPacket status = central.await(InterfaceStatusPacket.class, 10000);
        assertEquals(Integer.valueOf(401), status.getQueueId());
        assertEquals(Integer.valueOf(1), status.getDeviceId());
        InterfaceDetails lo = status.getInterfaceDetails().get(0);
        assertEquals(1, lo.getIndex());
        assertEquals("lo", lo.getDescription());
        assertEquals(24, lo.getType());
        assertEquals(1, lo.getOperationalStatus());
        assertTrue(lo.getInOctets() > 0);
        // Comparing the list size with the number of distinct indexes shows that no interface is
        // listed twice.
        assertEquals(status.getInterfaceDetails().size(),
                status.getInterfaceDetails().stream().mapToInt(InterfaceDetails::getIndex).distinct().count());
    }

    /** M10: traffic counters of an SNMPNetworkDeviceDto device every period, with the iteration number. */
    @Test
    public void trafficMonitoring() throws Exception {
        // Turns device-specific monitoring on for device 1 with the availability ping off
        // (processPingDevice=false).
        central.command(P + "ServerProcessPingPacket deviceId=1 processPingDevice=false pingType=0 monitorDevSpecParams=true monitorParamsTimeout=1000");
        OIDResponsePacket first = awaitTraffic(null);
        assertNotNull(first);
        assertTrue(first.getOidParameters().keySet().toString(),
                first.getOidParameters().keySet().stream().anyMatch(oid -> oid.startsWith("1.3.6.1.2.1.2.2.1.10.")));
        // Accepts any later iteration, and the next line then requires exactly one more: if the
        // first is 4, the next packet taken must be 5, so a skipped round fails the test.
        OIDResponsePacket next = awaitTraffic(first.getMonitorIteration());
        assertEquals(first.getMonitorIteration() + 1, (int) next.getMonitorIteration());
        central.command(P + "ServerProcessPingPacket deviceId=1 processPingDevice=false pingType=0 monitorDevSpecParams=false");
    }

    /**
     * With after null, any packet carrying an iteration matches; otherwise only a higher one does.
     * Packets without an iteration, such as poll results, are consumed and dropped.
     */
    static OIDResponsePacket awaitTraffic(Integer after) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        OIDResponsePacket p;
        while ((p = central.await(OIDResponsePacket.class, end - System.currentTimeMillis())) != null)
            if (p.getMonitorIteration() != null && (after == null || p.getMonitorIteration() > after))
                return p;
        return null;
    }

    /**
     * Matches both the device id and the status text within 20 seconds; other ping status packets
     * taken meanwhile are dropped.
     */
    static PingStatusPacket awaitStatus(int deviceId, String status) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        PingStatusPacket p;
        while ((p = central.await(PingStatusPacket.class, end - System.currentTimeMillis())) != null)
            if (p.getDeviceId() == deviceId && status.equals(p.getDeviceStatus()))
                return p;
        return null;
    }

    /**
     * M4 and M5 by SNMP: availability is up for the agent and down with a wrong community (the agent
     * does not answer); the interactive SNMP ping of an SNMP device (IP devices are pinged by ICMP) streams the agent's sysDescr.
     */
    @Test
    public void availabilityAndPingBySnmp() throws Exception {
        // Config 2 targets the same agent port with a community it does not accept, a 200 ms
        // timeout and no retries, so every probe of device 12 goes unanswered.
        central.command(P + "ServerSNMPConfigPacket id=2 port=" + snmpPort + " readCommunity=wrong snmpVersion=2c timeout=200 retries=0");
        // Both devices use the same address and differ only in config, so the different statuses
        // come from the community alone.
        central.command(P + "RegisterDevicePacket deviceId=11 ipAddress=127.0.0.1 deviceTypeName=IPNetworkDeviceDto configId=1 mac=00:11:22:33:44:11");
        central.command(P + "RegisterDevicePacket deviceId=12 ipAddress=127.0.0.1 deviceTypeName=IPNetworkDeviceDto configId=2 mac=00:11:22:33:44:12");
        central.command(P + "ServerProcessPingPacket deviceId=11 processPingDevice=true pingType=1 processPingDeviceTimeout=1000");
        // the period is well above the probe time, as the status rules expect (down needs the last
        // answer within the previous period)
        central.command(P + "ServerProcessPingPacket deviceId=12 processPingDevice=true pingType=1 processPingDeviceTimeout=2000");
        assertNotNull("up", awaitStatus(11, "1.3.6.1.6.3.1.1.5.1004"));
        assertNotNull("down", awaitStatus(12, "1.3.6.1.6.3.1.1.5.1003"));
        central.command(P + "ServerProcessPingPacket deviceId=11 processPingDevice=false pingType=1");
        central.command(P + "ServerProcessPingPacket deviceId=12 processPingDevice=false pingType=1");

        // processPing=true on queue 501 starts a repeating SNMP ping of device 1, and the loop
        // takes two replies to see it repeat; the same command with processPing=false stops it.
        central.command(P + "ServerPingPacket deviceId=1 ipAddress=127.0.0.1 pingType=2 timeout=500 minWaitTime=500 processPing=true queueId=501");
        for (int i = 0; i < 2; i++) {
            PingResponsePacket reply = central.await(PingResponsePacket.class, 10000);
            assertEquals(Integer.valueOf(501), reply.getQueueId());
            assertTrue(reply.getPingResponse(), reply.getPingResponse().startsWith("Linux"));
        }
        central.command(P + "ServerPingPacket deviceId=1 ipAddress=127.0.0.1 pingType=2 timeout=500 minWaitTime=500 processPing=false queueId=501");
    }

    /**
     * Set on the first call to cmts, which holds the class lock, so the agents and registrations
     * happen once whichever test runs first.
     */
    static boolean cmtsStarted;

    /**
     * The CMTS (device 20, stubs/snmp/cmts.data) and its two modems (devices 21 and 22 at 127.0.0.2
     * and 127.0.0.3, modem-1.data and modem-2.data), registered with CMTS monitoring on.
     */
    static synchronized void cmts() throws Exception {
        if (cmtsStarted)
            return;
        cmtsStarted = true;
        // The two modem agents share one port on different loopback addresses, so config 4 serves
        // both.
        int cmtsPort = ServerProcess.freeUdpPort(), modemPort = ServerProcess.freeUdpPort();
        agent(dir, "127.0.0.1", cmtsPort, "cmts.data");
        agent(dir, "127.0.0.2", modemPort, "modem-1.data");
        agent(dir, "127.0.0.3", modemPort, "modem-2.data");
        central.command(P + "ServerSNMPConfigPacket id=3 port=" + cmtsPort + " readCommunity=public snmpVersion=2c timeout=1000 retries=1");
        central.command(P + "ServerSNMPConfigPacket id=4 port=" + modemPort + " readCommunity=public snmpVersion=2c timeout=1000 retries=1");
        central.command(P + "RegisterDevicePacket deviceId=20 ipAddress=127.0.0.1 deviceTypeName=CmtsDto configId=3 mac=00:11:22:33:44:20");
        central.command(P + "RegisterDevicePacket deviceId=21 ipAddress=127.0.0.2 deviceTypeName=CableModemDto configId=4 mac=00:11:22:33:44:A1");
        central.command(P + "RegisterDevicePacket deviceId=22 ipAddress=127.0.0.3 deviceTypeName=CableModemDto configId=4 mac=00:11:22:33:44:A2");
        // Monitoring is turned on only for device 20; no command here turns it on for devices 21
        // and 22, yet their readings are awaited in cmtsAndModemMonitoring.
        central.command(P + "ServerProcessPingPacket deviceId=20 processPingDevice=false pingType=0 monitorDevSpecParams=true monitorParamsTimeout=3000");
    }

    /** M11: CMTS monitoring (modems per channel, their list, upstream SNR) and, per registered modem, its own readings. */
    @Test
    public void cmtsAndModemMonitoring() throws Exception {
        cmts();
        // Up to 20 seconds for the first CMTS report, which also covers the agents starting and
        // the first monitoring round.
        CMTSMonitorInfo info = central.await(CMTSMonitorInfo.class, 20000);
        assertNotNull(info);
        assertEquals(Integer.valueOf(20), info.getDeviceId());
        assertEquals(2, info.getActiveModems());
        // Both maps are keyed by channel index, each with a count of two for the two modems.
        assertEquals(Integer.valueOf(2), info.getUpstreamActivityMap().get(4));
        assertEquals(Integer.valueOf(2), info.getDownstreamActivityMap().get(3));
        assertEquals(2, info.getModemInfoList().size());
        assertEquals(CmStatus.registrationComplete, info.getModemInfoList().get(0).getStatus());
        // value takes an OIDResponsePacket, so the CMTS report also carries raw OID values; this
        // OID's last index, 4, matches the upstream channel above.
        assertEquals(330, value(info, "1.3.6.1.2.1.10.127.1.1.4.1.5.4").getVariable().toInt());

        for (int i = 0; i < 2; i++) {
            // Modem reports may come in either order, so n comes from the device id (1 for device
            // 21, 2 for device 22) and every expected value is derived from it.
            ModemMonitoringData modem = central.await(ModemMonitoringData.class, 20000);
            assertNotNull(modem);
            int n = modem.getDeviceId() - 20;
            // The MAC is expected in lower case, although it was registered in upper case: device
            // 22 gives a MAC ending in a2.
            assertEquals("00:11:22:33:44:a" + n, modem.getMac());
            assertEquals(DOCSIS.DOCSIS2_0, modem.getDocsis());
            ChannelMonitoringInfo down = modem.getDownstreamMonitoringInfo().get(0);
            assertEquals(602000000L, down.getFrequency());
            // For n = 2 this expects power 32 and SNR 352.
            assertEquals(30 + n, down.getPowerLevel());
            assertEquals(350 + n, down.getSnr());
            assertEquals(8000000L, down.getWidth());
            ChannelMonitoringInfo up = modem.getUpstreamMonitoringInfo().get(0);
            assertEquals(410 + n, up.getTransmitLevel());
            // The upstream readings differ per modem without a formula in n, hence the
            // conditionals.
            assertEquals("receive power at the CMTS", n == 1 ? 10 : -15, up.getPowerLevel());
            assertEquals(n == 1 ? 340 : 310, up.getSnr());
            assertEquals("correcteds (column 11)", n == 1 ? 5 : 7, up.getCorrected());
        }
    }

    /** M12: a modem found on all CMTSs by MAC and by IP; an unknown MAC gives an empty answer. */
    @Test
    public void findModem() throws Exception {
        // Called again so this test also works when it runs before cmtsAndModemMonitoring or on
        // its own.
        cmts();
        // a device never registered, with its own monitoring on, is stored without a type
        central.command(P + "ServerProcessPingPacket deviceId=63 processPingDevice=false pingType=0 monitorDevSpecParams=true");
        // Named in full because it lies outside the P package; queueName is the device type name
        // used when the modems were registered.
        String find = "com.braritro.powerpro.cablemodem.mserver.FindModemRequest queueName=CableModemDto ";
        central.command(find + "mac=00:11:22:33:44:A2 queueId=601 marker=find-1");
        // The marker sent in the request is expected back unchanged on the same queue id.
        FindModemResponse byMac = awaitResponse(FindModemResponse.class, 601, 20000);
        assertEquals("find-1", byMac.getMarker());
        assertEquals("127.0.0.1", byMac.getCmtsIp());
        assertEquals(20, byMac.getCmtsDeviceId());
        // Device 22's MAC gives modem index 2, and device 21's address below gives index 1.
        assertEquals(2, byMac.getModemIndex());
        assertEquals("127.0.0.3", byMac.getModemIp());
        assertEquals(CmStatus.registrationComplete, byMac.getModemStatus());
        assertEquals(602000000L, byMac.getDownstreamInterfaceInfo().get(0).getFrequency());
        assertEquals(-15, byMac.getUpstreamInterfaceInfo().get(0).getPowerLevel());

        central.command(find + "ipAddress=127.0.0.2 queueId=602");
        FindModemResponse byIp = awaitResponse(FindModemResponse.class, 602, 20000);
        assertEquals(1, byIp.getModemIndex());
        assertEquals("00:11:22:33:44:a1", byIp.getModemMac());

        // A MAC no modem has still gets a response on its queue, with the CMTS address and the
        // modem status left null.
        central.command(find + "mac=00:11:22:33:44:FF queueId=603");
        FindModemResponse unknown = awaitResponse(FindModemResponse.class, 603, 20000);
        assertEquals(null, unknown.getCmtsIp());
        assertEquals(null, unknown.getModemStatus());
    }
}
