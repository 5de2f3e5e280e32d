/*
 * Starts one gateway for the whole class and runs each job test against that shared gateway and
 * its CentralServer, so the tests depend on state left by startGateway and by each other.
 * NAME_ASCENDING fixes the order as g10, g11, g1, the two g2 tests, g3, g5 then g8, because '0'
 * and '1' sort before 'C'. startGateway records the handshake and the first FlowRequest and
 * LeaseUpdateRequest, loads the flows, activates lease 20 and waits until its ipset entry and tc
 * filter exist; the helpers build central commands and wait for the gateway's answers.
 */
package com.braritro.powerpro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.braritro.powerpro.lan.mserver.ArpPingResponse;
import com.braritro.powerpro.lan.mserver.FlowNetwork;
import com.braritro.powerpro.lan.mserver.FlowRequest;
import com.braritro.powerpro.lan.mserver.LeaseActivatedNotification;
import com.braritro.powerpro.lan.mserver.LeaseDetails;
import com.braritro.powerpro.lan.mserver.LeaseStateResponse;
import com.braritro.powerpro.lan.mserver.LeaseUpdateRequest;

import stubs.central.CentralServer;

/**
 * Jobs G1, G2, G3, G5, G8, G10 and G11 of one gateway started from the README's script with the ipset
 * MAC filter, in namespaces of its own, against the central-server stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GatewayJobsTest {

    /**
     * Set once in startGateway and read by every test; JUnit runs the tests on new instances, so
     * these must be static.
     */
    private static GatewayNamespace gw;
    private static CentralServer central;
    private static String agentId;
    private static FlowRequest flowRequest;
    private static LeaseUpdateRequest startupUpdate;

    @BeforeClass
    public static void startGateway() throws Exception {
        // gw is assigned first so stopGateway can close it even if a later startup step fails.
        gw = new GatewayNamespace("jobs");
        central = gw.central;
        gw.start("-a", "gw1", "-f", "ipset");
        central.awaitAgent(60000);
        agentId = central.getAgentId();
        // Captured here, since these packets are sent once at startup and g1 only checks them.
        flowRequest = central.await(FlowRequest.class, 30000);
        startupUpdate = central.await(LeaseUpdateRequest.class, 30000);
        central.command("com.braritro.powerpro.lan.mserver.GatewayFlowsList flowsList=xml:stubs/gateway/flows.xml");
        // the subscriber host's lease (192.168.10.20, 02:00:00:00:00:20 in the namespace NAME-sub)
        staticLease(20, "192.168.10.20", "02:00:00:00:00:20");
        // Waits on both views of lease 20, its ipset member and its ifb0 filter line, so that no
        // test starts before they are in place.
        GatewayNamespace.until("192.168.10.20,02:00:00:00:00:20", GatewayJobsTest::ipsetMembers);
        GatewayNamespace.until("c0a80a14/ffffffff at 16", () -> gw.tc("filter", "show", "dev", "ifb0"));
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        // gw is null only when the constructor failed, and then there is nothing to close.
        if (gw != null)
            gw.close();
    }

    /** Activates a static lease and returns what the gateway sent back. */
    private static LeaseActivatedNotification staticLease(long id, String ip, String mac) throws Exception {
        // The row identifier is always "row" followed by the lease id; activation(mac) then waits
        // for the gateway's notification for that MAC.
        central.command("com.braritro.powerpro.lan.mserver.StaticLeaseUpdate leaseId=" + id + " staticIp=" + ip + " mac=" + mac
                + " serviceId=1 rowIdentifier=row" + id);
        return gw.activation(mac);
    }

    /** Gives the lease (service 1) a routed sub-network. */
    private static void routeNetwork(long leaseId, FlowNetwork network) throws Exception {
        com.braritro.powerpro.lan.mserver.LeaseServiceChange change = new com.braritro.powerpro.lan.mserver.LeaseServiceChange();
        // The marker id carries the lease id, and the change uses service 1, the one every lease
        // here is given.
        change.setMarkerId(leaseId);
        change.setServiceId(1);
        change.getSubNetworks().add(network);
        central.send(change);
    }

    /** The next LeaseUpdateRequest that reports that lease id. */
    private static LeaseUpdateRequest update(long leaseId) throws Exception {
        // Skips updates that do not list the lease; a null from await after 20 s without an update
        // ends the loop with null.
        for (LeaseUpdateRequest u; (u = central.await(LeaseUpdateRequest.class, 20000)) != null;)
            if (u.getLeaseList().stream().anyMatch(d -> d.getLeaseId() == leaseId))
                return u;
        return null;
    }

    /** G1: handshake with the agent id, then the startup packets from the gateway's queue. */
    @Test
    public void g1ConnectsWithItsIdAndSendsItsQueuedStartupPackets() {
        assertEquals("gw1", agentId);
        assertNotNull(flowRequest);
        assertNotNull(startupUpdate);
        // The startup update lists the lease network the gateway serves, a single /24.
        assertEquals(List.of(new FlowNetwork("192.168.10.0", 24)), startupUpdate.getLeaseNetworks());
    }

    /** G2: leases from the server are activated, moved, given routed networks and stopped. */
    @Test
    public void g2LeasePacketsActivateChangeAndReleaseLeases() throws Exception {
        LeaseActivatedNotification activated = staticLease(21, "192.168.10.21", "02:00:00:00:00:21");
        assertEquals("row21", activated.getRowIdentifier());
        LeaseUpdateRequest update = update(21);
        assertEquals(List.of(new LeaseDetails(21L, "row21", "02:00:00:00:00:21", "192.168.10.21", 1)), update.getLeaseList());

        central.command("com.braritro.powerpro.lan.mserver.DynamicLeaseUpdate leaseId=22 ipAddress=192.168.10.22"
                + " mac=02:00:00:00:00:22 serviceId=1 rowIdentifier=row22 timeOut=600");
        assertNotNull(gw.activation("02:00:00:00:00:22"));

        // Renumbering lease 22 as 23 makes the gateway announce the same MAC again with the new
        // row identifier.
        central.command("com.braritro.powerpro.lan.mserver.LeaseChangePacket originalId=22 newLeaseId=23 rowIdentifier=row23");
        assertEquals("row23", gw.activation("02:00:00:00:00:22").getRowIdentifier());
        update = update(23);
        assertEquals(List.of(new LeaseDetails(23L, "row23", "02:00:00:00:00:22", "192.168.10.22", 1)), update.getLeaseList());

        // a routed sub-network of the lease is reached through the lease's address
        routeNetwork(21, new FlowNetwork("10.21.0.0", 30));
        String routes = "";
        // Polls the gateway's own routing table every 100 ms for up to 10 s; the sleep sits in the
        // update clause, so it runs only after a failed check.
        for (int i = 0; i < 100 && !routes.contains("10.21.0.0/30"); i++, Thread.sleep(100))
            routes = gw.in("", "ip", "route", "show", "table", "powerpro");
        assertTrue(routes, routes.contains("10.21.0.0/30 via 192.168.10.21 dev lan0"));

        assertTrue(GatewayNamespace.until("192.168.10.22,", GatewayJobsTest::ipsetMembers).contains("192.168.10.22,02:00:00:00:00:22"));
        // Stopping lease 23, the renumbered 22, must remove its ipset entry within the same 10 s
        // polling bound.
        central.command("com.braritro.powerpro.lan.mserver.LeaseStopPacket leaseId=23 stop=true");
        String members = ipsetMembers();
        for (int i = 0; i < 100 && members.contains("192.168.10.22"); i++, Thread.sleep(100))
            members = ipsetMembers();
        assertFalse(members, members.contains("192.168.10.22"));
    }

    /** G2: a lease stopped while its routed sub-networks are being activated; the gateway goes on taking leases. */
    @Test
    public void g2StopDuringASubNetworkActivationLeavesLeasesWorking() throws Exception {
        // Five rounds, leases 40, 42, 44, 46 and 48; the pause before each stop grows by 100 ms,
        // from 0 to 400, so the stop lands at different points of the sub-network activation.
        for (int id = 40; id < 50; id += 2) {
            staticLease(id, "192.168.10." + id, "02:00:00:00:00:" + id);
            routeNetwork(id, new FlowNetwork("10." + id + ".0.0", 28));
            Thread.sleep(50 * (id - 40));
            central.command("com.braritro.powerpro.lan.mserver.LeaseStopPacket leaseId=" + id + " stop=true");
            // The next address (41, 43 and so on) must still activate after each stop.
            assertNotNull("a lease after the stop of lease " + id, staticLease(id + 1, "192.168.10." + (id + 1), "02:00:00:00:00:" + (id + 1)));
        }
    }

    private static String ipsetMembers() throws Exception {
        return gw.in("", "ipset", "list");
    }

    /** G3: a DHCP lease line by syslog activates a lease, once. */
    @Test
    public void g3SyslogDhcpLeaseLineActivatesALease() throws Exception {
        gw.syslog("<30>Dec 12 13:50:00 dhcp dhcpd: LEASE: dhcp mac: 02:00:00:00:00:33 ip: 192.168.10.33 lease-time: 600 x");
        assertNotNull(gw.activation("02:00:00:00:00:33"));
        assertTrue(GatewayNamespace.until("192.168.10.33,02:00:00:00:00:33", GatewayJobsTest::ipsetMembers)
                .contains("192.168.10.33,02:00:00:00:00:33"));
        // Drains notifications until 2 s pass without one; none of them may be a second activation
        // for this MAC.
        for (LeaseActivatedNotification n; (n = central.await(LeaseActivatedNotification.class, 2000)) != null;)
            assertNotEquals("one activation per lease line", "02:00:00:00:00:33", n.getMac());
    }

    /** G5: with the ipset filter the leased MAC passes; another MAC with that IP is dropped. */
    @Test
    public void g5IpsetFilterPassesTheLeasedMacOnly() throws Exception {
        assertTrue(ping().contains(" 0% packet loss"));
        // Gives the subscriber interface a MAC with no lease while it keeps its leased IP.
        gw.in("-sub", "ip", "link", "set", "sub0", "address", "02:00:00:00:00:99");
        try {
            // Both neighbour caches are flushed so the old IP-to-MAC mapping cannot be reused and
            // the ping really goes out with the new MAC.
            gw.in("-sub", "ip", "neigh", "flush", "all");
            gw.in("", "ip", "neigh", "flush", "all");
            assertTrue(ping().contains("100% packet loss"));
        } finally {
            // Restored in finally, since the namespace is shared by every test and lease 20 is
            // bound to the old MAC.
            gw.in("-sub", "ip", "link", "set", "sub0", "address", "02:00:00:00:00:20");
        }
    }

    private static String ping() throws Exception {
        // Two pings 0.2 s apart with a 1 s reply wait, from the subscriber namespace to
        // 192.168.10.1.
        return gw.in("-sub", "ping", "-c", "2", "-i", "0.2", "-W", "1", "192.168.10.1");
    }

    /** G8: the flows' networks are routed in the gateway's own table with the flows' realms. */
    @Test
    public void g8FlowsArePolicyRoutedWithTheirRealms() throws Exception {
        String routes = "";
        // Polls until the realm 20 default route shows, up to 10 s, before checking the whole
        // table.
        for (int i = 0; i < 100 && !routes.contains("realm 20"); i++, Thread.sleep(100))
            routes = gw.in("", "ip", "route", "show", "table", "powerpro");
        assertTrue(routes, routes.contains("192.168.10.0/24 dev lan0 scope link realm 10"));
        assertTrue(routes, routes.contains("default via 203.0.113.254 dev wan0 realm 20"));
        assertTrue(gw.in("", "ip", "rule").contains("from all lookup powerpro"));
    }

    /** G10: an ARP ping of a leased host answers line by line; an IP without a lease is refused. */
    @Test
    public void g10ArpPingOfALeasedHostAndOfAnIpWithoutLease() throws Exception {
        central.command("com.braritro.powerpro.lan.mserver.ArpPingPacket leaseId=20 ipAddress=192.168.10.20 pingState=true"
                + " timeout=1000 pingCount=2 queueId=6");
        List<String> lines = new ArrayList<>();
        // Collects responses until 10 s pass without one or six lines are held.
        for (ArpPingResponse r; (r = central.await(ArpPingResponse.class, 10000)) != null && lines.size() < 6;)
            lines.add(r.getPingResponse());
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("42 bytes from 02:00:00:00:00:20 (192.168.10.20)")));
        assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("2 packets transmitted, 2 packets received")));

        central.command("com.braritro.powerpro.lan.mserver.ArpPingPacket leaseId=99 ipAddress=192.168.10.99 pingState=true"
                + " timeout=1000 pingCount=2 queueId=7");
        ArpPingResponse refused = central.await(ArpPingResponse.class, 10000);
        // Lease 99 does not exist on the gateway, so the answer names the gateway's agent id
        // instead of giving ping output.
        assertEquals("No active lease on gateway gw1", refused.getPingResponse().trim());
    }

    /** G11: the lease state report has the lease's own lines, then its filter entry and its shaper. */
    @Test
    public void g11LeaseStateReport() throws Exception {
        central.command("com.braritro.powerpro.lan.mserver.LeaseStatePacket leaseId=20 queueId=5");
        LeaseStateResponse state = central.await(LeaseStateResponse.class, 20000);
        // The first two lines describe the lease itself; the filter entry and the shaper header
        // come later, in any position.
        assertEquals(20, state.getLeaseId());
        assertTrue(state.getLeaseStateText().toString(), state.getLeaseStateText().get(0).matches("Lease is active for MAC .* and IP 192.168.10.20 at gw1"));
        assertTrue(state.getLeaseStateText().toString(), state.getLeaseStateText().get(1).startsWith("and will expire on "));
        assertTrue(state.getLeaseStateText().toString(), state.getLeaseStateText().contains("192.168.10.20,02:00:00:00:00:20"));
        assertTrue(state.getLeaseStateText().toString(), state.getLeaseStateText().contains("Traffic Shaper information"));
    }
}
