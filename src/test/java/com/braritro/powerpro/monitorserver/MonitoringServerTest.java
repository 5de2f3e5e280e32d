package com.braritro.powerpro.monitorserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.braritro.powerpro.monitoring.mserver.response.PingResponsePacket;
import com.braritro.powerpro.monitoring.mserver.response.PingStatusPacket;
import com.braritro.powerpro.monitoring.mserver.response.Trap;
import com.braritro.powerpro.monitoring.mserver.response.TrapPacket;

import stubs.central.CentralServer;

/**
 * The monitoring server's agent, ping, trap and syslog jobs (README "Monitoring server"), each run
 * from the program's start against the central-server stand-in.
 */
public class MonitoringServerTest {
    private static final String P = "com.braritro.powerpro.monitoring.mserver.request.";
    private static final String UP = "1.3.6.1.6.3.1.1.5.1004";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void register(CentralServer central, int deviceId, String ip) throws Exception {
        central.command(P + "ServerSNMPConfigPacket id=1 port=161 readCommunity=public snmpVersion=2c");
        central.command(P + "RegisterDevicePacket deviceId=" + deviceId + " ipAddress=" + ip
                + " deviceTypeName=IPNetworkDeviceDto configId=1 mac=00:11:22:33:44:" + (50 + deviceId));
    }

    private static void monitor(CentralServer central, int deviceId) throws Exception {
        central.command(P + "ServerProcessPingPacket deviceId=" + deviceId + " processPingDevice=true pingType=0 processPingDeviceTimeout=1000");
    }

    private static PingStatusPacket awaitStatus(CentralServer central, String status, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        PingStatusPacket p;
        while ((p = central.await(PingStatusPacket.class, end - System.currentTimeMillis())) != null)
            if (status.equals(p.getDeviceStatus()))
                return p;
        return null;
    }

    /** M1: handshake, keep-alive PING; while paused only high-priority packets are sent. */
    @Test
    public void agentConnectsKeepsAliveAndPauses() throws Exception {
        int port = ServerProcess.freePort();
        try (CentralServer central = new CentralServer(port); ServerProcess server = new ServerProcess(tmp.newFolder()).start(port)) {
            central.awaitAgent(30000);
            assertEquals("agent1", central.getAgentId());
            assertEquals("PING", central.await(String.class, 15000));

            central.sendText("PAUSE");
            Thread.sleep(500);
            register(central, 1, "127.0.0.1");
            monitor(central, 1);
            PingStatusPacket echo = central.await(PingStatusPacket.class, 10000);
            assertNotNull("the echo is high priority", echo);
            assertNull(echo.getDeviceStatus());
            assertNull("status changes wait while paused", central.await(PingStatusPacket.class, 3000));
            central.sendText("RESUME");
            assertNotNull(awaitStatus(central, UP, 15000));

            // an object of a class that no packet holds is refused, not built
            central.send(new java.text.SimpleDateFormat());
            for (int i = 0; i < 50 && !server.log().contains("filter status: REJECTED"); i++)
                Thread.sleep(200);
            assertTrue(server.log(), server.log().contains("filter status: REJECTED"));
        }
    }

    /** M5, M13, M14: interactive ping, a trap and a DHCP lease line, on one running server. */
    @Test
    public void pingsAndReceivesTrapsAndLeases() throws Exception {
        int port = ServerProcess.freePort();
        try (CentralServer central = new CentralServer(port); ServerProcess server = new ServerProcess(tmp.newFolder()).start(port)) {
            central.awaitAgent(30000);
            // first registered as a row that is no longer valid; the registration below replaces it
            central.command(P + "RegisterDevicePacket deviceId=3 ipAddress=127.0.0.1 deviceTypeName=IPNetworkDeviceDto configId=1 rowIdentifier=r1 validTo=1");
            register(central, 3, "127.0.0.1");

            central.command(P + "ServerPingPacket deviceId=3 ipAddress=127.0.0.1 pingType=1 timeout=1000 pingCount=2 processPing=true queueId=7");
            // header, two replies, statistics (three lines), in any order the batches bring them
            StringBuilder lines = new StringBuilder();
            PingResponsePacket line;
            for (int i = 0; i < 6 && (line = central.await(PingResponsePacket.class, 15000)) != null; i++) {
                assertEquals(Integer.valueOf(7), line.getQueueId());
                lines.append(line.getPingResponse());
            }
            assertTrue(lines.toString(), lines.toString().startsWith("PING 127.0.0.1") || lines.toString().contains("\nPING 127.0.0.1"));
            assertTrue(lines.toString(), lines.toString().contains("2 received, 0% packet loss"));

            ServerProcess.run("snmptrap", "-v", "2c", "-c", "public", "127.0.0.1:" + server.trapPort, "",
                    "1.3.6.1.6.3.1.1.5.3", "1.3.6.1.2.1.2.2.1.1.2", "i", "2");
            TrapPacket trap = central.await(TrapPacket.class, 10000);
            assertEquals(Trap.linkDown, trap.getTrap());
            assertEquals("127.0.0.1", trap.getIpAddress());
            assertEquals("the sender is the registered device", Integer.valueOf(3), trap.getDeviceId());
            // SNMPv1: generic trap 2 (linkDown) from the agent address in the PDU
            ServerProcess.run("snmptrap", "-v", "1", "-c", "public", "127.0.0.1:" + server.trapPort, "", "127.0.0.1", "2", "0", "");
            TrapPacket v1 = central.await(TrapPacket.class, 10000);
            assertEquals(Trap.linkDown, v1.getTrap());
            assertEquals(Integer.valueOf(3), v1.getDeviceId());

            server.syslog("dhcpd", "LEASE: [modem] ip: 10.0.0.5 mac: 00:11:22:33:44:66 end");
            Map<?, ?> lease = central.await(Map.class, 10000);
            assertEquals("10.0.0.5", lease.get("ip:"));
            assertEquals("00:11:22:33:44:66", lease.get("mac:"));
        }
    }

    /** M2: a lease queued while the central server is away survives a restart, is sent once, and its file goes. */
    @Test
    public void queuedPacketsSurviveOutageAndRestart() throws Exception {
        int port = ServerProcess.freePort();
        ServerProcess server = new ServerProcess(tmp.newFolder()).start(port);
        try {
            // sent once the syslog listener is up: the lease is then stored in the message queue
            for (int i = 0; i < 75 && queueFiles(server) == 0; i++) {
                if (i % 5 == 0)
                    server.syslog("dhcpd", "LEASE: [modem] ip: 10.0.0.7 mac: 00:11:22:33:44:77 end");
                Thread.sleep(400);
            }
            assertEquals(1, queueFiles(server));
            server.stop();
            try (CentralServer central = new CentralServer(port)) {
                server.start(port);
                Map<?, ?> lease = central.await(Map.class, 30000);
                assertEquals("10.0.0.7", lease.get("ip:"));
                Thread.sleep(1000);
                assertNull("sent once", central.await(Map.class, 1000));
                assertEquals("the message file is deleted once sent", 0, queueFiles(server));
            }
        } finally {
            server.stop();
        }
    }

    private static long queueFiles(ServerProcess server) throws Exception {
        File messaging = new File(server.db, "messaging");
        if (!messaging.exists())
            return 0;
        try (Stream<Path> files = Files.walk(messaging.toPath())) {
            return files.filter(f -> f.toString().endsWith(".queue")).count();
        }
    }

    /** M3: devices and their monitoring settings are kept across a restart; an unregistered one is gone. */
    @Test
    public void registeredDevicesAreKeptAcrossRestart() throws Exception {
        int port = ServerProcess.freePort();
        File dir = tmp.newFolder();
        try (CentralServer central = new CentralServer(port)) {
            try (ServerProcess server = new ServerProcess(dir).start(port)) {
                central.awaitAgent(30000);
                register(central, 4, "127.0.0.1");
                register(central, 5, "127.0.0.2");
                monitor(central, 4);
                monitor(central, 5);
                central.command(P + "UnregisterDevicePacket deviceId=5");
                assertNotNull(awaitStatus(central, UP, 15000));
                Thread.sleep(1000);
            }
            central.received.clear();
            while (central.await(Object.class, 100) != null) ;
            try (ServerProcess server = new ServerProcess(dir).start(port)) {
                PingStatusPacket status = awaitStatus(central, UP, 40000);
                assertNotNull("monitoring of the kept device resumes at start", status);
                assertEquals(Integer.valueOf(4), status.getDeviceId());
                assertNull("the unregistered device is not monitored", awaitStatus(central, UP, 3000));
            }
        }
    }

    /**
     * Runs the server and the stand-in (with the script) in a network namespace of their own, where
     * only loopback is up, after the shell setup; returns what the stand-in printed once it holds every
     * text given, or after a minute.
     */
    private String inNamespace(ServerProcess server, String setup, List<String> script, String... texts) throws Exception {
        File scriptFile = new File(server.dir, "central.script");
        Files.write(scriptFile.toPath(), script);
        File out = new File(server.dir, "central.out");
        List<String> central = ServerProcess.java(CentralServer.class.getName(), "18192", scriptFile.getPath());
        String shell = "ip link set lo up && " + setup + String.join(" ", central) + " > " + out + " 2>&1 & sleep 2; exec " + String.join(" ", server.command(18192));
        // a PID namespace too, so that the stand-in ends with the server
        server.start(Arrays.asList("unshare", "-n", "-p", "-f", "--kill-child", "sh", "-c", shell));
        long end = System.currentTimeMillis() + 60000;
        String printed = "";
        while (System.currentTimeMillis() < end && !Stream.of(texts).allMatch(printed::contains)) {
            Thread.sleep(500);
            printed = out.exists() ? new String(Files.readAllBytes(out.toPath())) : "";
        }
        return printed;
    }

    /**
     * M4: availability by ICMP, up for 127.0.0.1 and down for an address that does not answer (in a
     * network namespace).
     */
    @Test
    public void availabilityUpAndDown() throws Exception {
        assumeTrue("needs unshare -n (root)", new ProcessBuilder("unshare", "-n", "true").start().waitFor() == 0);
        try (ServerProcess server = new ServerProcess(tmp.newFolder())) {
            String printed = inNamespace(server, "", Arrays.asList(
                    P + "ServerSNMPConfigPacket id=1 port=161 readCommunity=public",
                    P + "RegisterDevicePacket deviceId=1 ipAddress=127.0.0.1 deviceTypeName=IPNetworkDeviceDto configId=1 mac=00:11:22:33:44:01",
                    P + "RegisterDevicePacket deviceId=2 ipAddress=10.9.9.9 deviceTypeName=IPNetworkDeviceDto configId=1 mac=00:11:22:33:44:02",
                    P + "ServerProcessPingPacket deviceId=1 processPingDevice=true pingType=0 processPingDeviceTimeout=1000",
                    P + "ServerProcessPingPacket deviceId=2 processPingDevice=true pingType=0 processPingDeviceTimeout=1000"),
                    "deviceStatus=" + UP, "deviceStatus=1.3.6.1.6.3.1.1.5.1003");
            assertTrue(printed, printed.contains("deviceStatus=" + UP));
            assertTrue("down: " + printed, printed.contains("deviceStatus=1.3.6.1.6.3.1.1.5.1003"));
        }
    }

    /**
     * M3: once a device is unregistered its address is no longer pinged: when the address stops
     * answering (taken off loopback in a network namespace), no status comes.
     */
    @Test
    public void anUnregisteredDeviceIsNoLongerPinged() throws Exception {
        assumeTrue("needs unshare -n (root)", new ProcessBuilder("unshare", "-n", "true").start().waitFor() == 0);
        try (ServerProcess server = new ServerProcess(tmp.newFolder())) {
            String out = new File(server.dir, "central.out").getPath();
            String printed = inNamespace(server, "ip addr add 10.1.1.1/32 dev lo && "
                    + "(until grep -q 'DeviceRequestPacket(deviceId=32' " + out + " 2>/dev/null; do sleep 0.5; done; sleep 2; ip addr del 10.1.1.1/32 dev lo) & ",
                    Arrays.asList(
                    P + "ServerSNMPConfigPacket id=1 port=161 readCommunity=public",
                    P + "RegisterDevicePacket deviceId=32 ipAddress=10.1.1.1 deviceTypeName=IPNetworkDeviceDto configId=1 mac=00:11:22:33:44:32",
                    P + "ServerProcessPingPacket deviceId=32 processPingDevice=true pingType=0 processPingDeviceTimeout=1000",
                    "sleep 3000",
                    P + "UnregisterDevicePacket deviceId=32"),
                    "deviceStatus=" + UP, "DeviceRequestPacket(deviceId=32");
            assertTrue(printed, printed.contains("deviceStatus=" + UP));
            Thread.sleep(10000);
            printed = new String(Files.readAllBytes(new File(out).toPath()));
            assertFalse("a status after the unregistration: " + printed, printed.contains("deviceStatus=1.3.6.1.6.3.1.1.5.1002")
                    || printed.contains("deviceStatus=1.3.6.1.6.3.1.1.5.1003"));
        }
    }

    /** M15: "SHUTDOWN SERVER" by syslog stops the program; a missing agent id is refused. */
    @Test
    public void shutsDownBySyslogAndRefusesMissingAgentId() throws Exception {
        int port = ServerProcess.freePort();
        try (CentralServer central = new CentralServer(port); ServerProcess server = new ServerProcess(tmp.newFolder()).start(port)) {
            central.awaitAgent(30000);
            // sent again until it ends: the syslog listener may start after the agent connected
            for (int i = 0; i < 10 && server.process.isAlive(); i++) {
                server.syslog("admin", "SHUTDOWN SERVER");
                server.process.waitFor(3, TimeUnit.SECONDS);
            }
            assertFalse(server.process.isAlive());
            assertEquals(0, server.process.exitValue());
        }
        try (ServerProcess server = new ServerProcess(tmp.newFolder())) {
            server.start(ServerProcess.java(SNMPMonitoringServer.class.getName(), "-s", "127.0.0.1", "-db", server.db.getPath()));
            assertTrue(server.process.waitFor(30, TimeUnit.SECONDS));
            assertTrue(server.log(), server.log().contains("Missing or invalid agent identifier!"));
        }
    }
}
