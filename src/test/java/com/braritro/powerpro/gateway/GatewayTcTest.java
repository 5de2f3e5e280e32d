package com.braritro.powerpro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.braritro.powerpro.lan.mserver.FlowRequest;
import com.braritro.powerpro.lan.mserver.LeaseDetails;
import com.braritro.powerpro.lan.mserver.LeaseUpdateRequest;

import stubs.central.CentralServer;

/**
 * Jobs G4, G6 and G7 of one gateway with the tc MAC filter (the default) and "-sm pass", on the tc
 * stand-in: what the gateway built is read back with `tc show` from the stand-in's record.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GatewayTcTest {

    private static GatewayNamespace gw;
    private static CentralServer central;

    @BeforeClass
    public static void startGateway() throws Exception {
        gw = new GatewayNamespace("tc");
        central = gw.central;
        gw.start("-a", "gw4", "-sm", "pass");
        central.awaitAgent(60000);
        central.await(FlowRequest.class, 30000);
        central.await(LeaseUpdateRequest.class, 30000);
        central.send(GatewayNamespace.flows(2));
        central.command("com.braritro.powerpro.lan.mserver.StaticLeaseUpdate leaseId=20 staticIp=192.168.10.20"
                + " mac=02:00:00:00:00:20 serviceId=1 rowIdentifier=row20");
        gw.activation("02:00:00:00:00:20");
        GatewayNamespace.until("match 00200000/ffff0000 at -4", () -> gw.tc("filter", "show", "dev", "lan0", "parent", "ffff:"));
        GatewayNamespace.until("c0a80a14/ffffffff at 16", () -> gw.tc("filter", "show", "dev", "ifb0"));
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        if (gw != null)
            gw.close();
    }

    /** G4: a PPPoE lease line by syslog plus its radattr file activates a lease with the file's service; a line without its file is skipped. */
    @Test
    public void g4PppoeLeaseLineAndRadattrFileActivateALease() throws Exception {
        File radattr = new File(gw.dir, "run/radattr.ppp0");
        Files.writeString(radattr.toPath(), "Calling-Station-Id 02:00:00:00:00:50\nBrariTro-Row-Identifier rowP\n"
                + "BrariTro-Service-Identifier 1\nBrariTro-Lease-Identifier 50\n");
        try {
            gw.syslog("<30>Dec 12 13:50:00 pppoe pppd: LEASE: pppoe user: u2 ip: 192.168.10.51 ifname: ppp1 lease-time: 600 x");
            gw.syslog("<30>Dec 12 13:50:00 pppoe pppd: LEASE: pppoe user: u1 ip: 192.168.10.50 ifname: ppp0 lease-time: 600 x");
            assertNotNull(gw.activation("02:00:00:00:00:50"));
            LeaseUpdateRequest update;
            while ((update = central.await(LeaseUpdateRequest.class, 5000)).getLeaseList().get(0).getLeaseId() != 50)
                ;
            assertEquals(List.of(new LeaseDetails(50L, "rowP", "02:00:00:00:00:50", "192.168.10.50", 1)), update.getLeaseList());
        } finally {
            radattr.delete();
        }
    }

    /** G6: ingress u32 filters drop every address of the internal network; a lease lets its MAC through. */
    @Test
    public void g6TcMacFilterPassesTheLeasedMacOnly() throws Exception {
        assertTrue(gw.tc("qdisc", "show", "dev", "lan0").contains("qdisc ingress ffff: dev lan0"));
        String filters = gw.tc("filter", "show", "dev", "lan0", "parent", "ffff:");
        assertTrue(filters, filters.matches("(?s).*key ht 800 bkt 0 link \\w+: match c0a80a00/ffffff00 at 12 hash mask 000000ff at 12.*"));
        assertTrue(filters, filters.contains("pref 6 u32 chain 0 fh 800::800 order 2048 key ht 800 bkt 0 match 00000000/00000000 at 12"
                + " police 0x1 rate 0bit burst 0b mtu 1 action drop"));
        // the leased address: its MAC passes, everything else from it is dropped; other addresses: dropped
        assertTrue(filters, filters.matches("(?s).*bkt 14 match c0a80a14/ffffffff at 12 match 00000800/0000ffff at -4"
                + " match 00200000/ffff0000 at -4 match 02000000/ffffffff at -8 police 0x1 rate 1000mbit.*"));
        assertTrue(filters, filters.matches("(?s).*bkt 15 match c0a80a15/ffffffff at 12 police 0x1 rate 0bit burst 0b mtu 1 action drop.*"));

        central.command("com.braritro.powerpro.lan.mserver.StaticLeaseUpdate leaseId=21 staticIp=192.168.10.21"
                + " mac=02:00:00:00:00:21 serviceId=1 rowIdentifier=row21");
        gw.activation("02:00:00:00:00:21");
        assertTrue(GatewayNamespace.until("match 00210000/ffff0000 at -4", () -> gw.tc("filter", "show", "dev", "lan0", "parent", "ffff:"))
                .contains("match 00210000/ffff0000 at -4"));
        central.command("com.braritro.powerpro.lan.mserver.LeaseStopPacket leaseId=21 stop=true");
        for (int i = 0; i < 100 && filters.contains("match 00210000/ffff0000 at -4"); i++, Thread.sleep(100))
            filters = gw.tc("filter", "show", "dev", "lan0", "parent", "ffff:");
        assertFalse(filters, filters.contains("match 00210000/ffff0000 at -4"));
        assertTrue(filters, filters.matches("(?s).*bkt 15 match c0a80a15/ffffffff at 12 police 0x1 rate 0bit burst 0b mtu 1 action drop.*"));
    }

    /**
     * G7: the flows' tc tree (CBQ classes picked by route realms, an HFSC queue per flow and direction with
     * u32 hash filters, fw filters for small packets) and the lease's classes in each flow; flows are saved
     * and restored at the next start; a flow the next list leaves out is taken down.
     */
    @Test
    public void g7TrafficShapingByFlow() throws Exception {
        assertTrue(gw.tc("qdisc", "show").contains("qdisc cbq 1: dev ifb0 root"));
        String ifb = gw.tc("filter", "show", "dev", "ifb0", "parent", "1:");
        for (String realms : new String[] { "from 10 to 10", "from 10 to 20", "from 20 to 10" })
            assertTrue(ifb, ifb.contains("route chain 0 fh 0x" + String.format("%04x%04x", Integer.parseInt(realms.split(" ")[1]),
                    Integer.parseInt(realms.split(" ")[3])) + " " + realms));
        assertTrue(gw.tc("filter", "show", "dev", "lan0", "parent", "2:").contains("pref 3 fw chain 0 handle 0xa classid 2:"));
        String classes = gw.tc("class", "show", "dev", "ifb0");
        // flow classes with the flows' speeds, lease classes with service 1's speeds (upload on ifb0)
        assertTrue(classes, classes.contains("rate 100mbit (bounded)"));
        assertTrue(classes, classes.contains("rate 50mbit (bounded)"));
        assertTrue(classes, classes.contains("sc m1 0bit d 0us m2 1kbit ul m1 0bit d 0us m2 10mbit"));
        assertTrue(classes, classes.contains("sc m1 0bit d 0us m2 1kbit ul m1 0bit d 0us m2 2mbit"));
        assertTrue(gw.tc("class", "show", "dev", "lan0").contains("sc m1 0bit d 0us m2 1kbit ul m1 0bit d 0us m2 20mbit"));
        assertTrue(gw.tc("filter", "show", "dev", "ifb0").contains("match c0a80a14/ffffffff at 12"));
        assertTrue(new File(gw.dir, "db/flows/flow_1").exists());
        assertTrue(new File(gw.dir, "db/flows/flow_2").exists());

        central.send(GatewayNamespace.flows(1));
        for (int i = 0; i < 100 && (ifb.contains("from 10 to 20") || ifb.contains("from 20 to 10")); i++, Thread.sleep(100))
            ifb = gw.tc("filter", "show", "dev", "ifb0", "parent", "1:");
        assertFalse(ifb, ifb.contains("from 10 to 20"));
        assertFalse(ifb, ifb.contains("from 20 to 10"));
        assertTrue(ifb, ifb.contains("from 10 to 10"));
        assertFalse(gw.tc("class", "show", "dev", "ifb0").contains("rate 50mbit (bounded)"));

        gw.stop();
        gw.start("-a", "gw4", "-sm", "pass");
        assertNotNull(central.await(FlowRequest.class, 60000));
        ifb = gw.tc("filter", "show", "dev", "ifb0", "parent", "1:");
        assertTrue(ifb, ifb.contains("from 10 to 10"));
    }
}
