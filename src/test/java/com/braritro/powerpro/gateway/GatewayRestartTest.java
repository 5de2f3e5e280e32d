/*
 * Runs one gateway for the whole class with the ipset filter and a static lease, stops it by a
 * syslog line, then restarts it and checks that the lease comes back from its saved file. The test
 * order is fixed by name, so g12 (shutdown) runs before g2 (restart), and g2 depends on the files
 * g12 leaves behind. A third test uses a separate namespace and central server, and expects the
 * gateway to fail at start.
 */
package com.braritro.powerpro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.braritro.powerpro.lan.mserver.LeaseActivatedNotification;
import com.braritro.powerpro.lan.mserver.LeaseDetails;
import com.braritro.powerpro.lan.mserver.LeaseUpdateRequest;

/** G12 shutdown by syslog, then G2's lease files read back at the next start; a start that must fail. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GatewayRestartTest {

    private static GatewayNamespace gw;

    @BeforeClass
    public static void startGateway() throws Exception {
        gw = new GatewayNamespace("restart");
        gw.start("-a", "gw2", "-f", "ipset");
        gw.central.awaitAgent(60000);
        // The start-up LeaseUpdateRequest is consumed here, so the later awaits see only messages
        // sent after the static lease.
        gw.central.await(LeaseUpdateRequest.class, 30000);
        gw.central.command("com.braritro.powerpro.lan.mserver.StaticLeaseUpdate leaseId=20 staticIp=192.168.10.20"
                + " mac=02:00:00:00:00:20 serviceId=1 rowIdentifier=row20");
        gw.central.await(LeaseActivatedNotification.class, 20000);
    }

    @AfterClass
    public static void stopGateway() throws Exception {
        if (gw != null)
            gw.close();
    }

    @Test
    public void g12ShutdownServerBySyslogStopsTheGateway() throws Exception {
        gw.syslog("<30>Dec 12 13:50:00 dhcp dhcpd: SHUTDOWN SERVER");
        assertTrue(gw.awaitEnd(30));
        // The lease is saved to a file named after its MAC, and that file outlives the shutdown.
        assertTrue(new File(gw.dir, "db/leases/lease_02:00:00:00:00:20.xml").exists());
    }

    @Test
    public void g2LeasesAreKeptAcrossARestart() throws Exception {
        // After g12 the script has already ended, so stop only acts if it is still alive.
        gw.stop();
        gw.start("-a", "gw2", "-f", "ipset");
        LeaseUpdateRequest update = gw.central.await(LeaseUpdateRequest.class, 60000);
        assertEquals(new LeaseDetails(20L, "row20", "02:00:00:00:00:20", "192.168.10.20", 1), update.getLeaseList().get(0));
        assertEquals("row20", gw.central.await(LeaseActivatedNotification.class, 20000).getRowIdentifier());
        // Polls because the lease is reported to the server before its filters, such as the ipset
        // entry, are in place.
        assertTrue(GatewayNamespace.until("192.168.10.20,", () -> gw.in("", "ipset", "list")).contains("192.168.10.20,02:00:00:00:00:20"));
    }

    @Test
    public void startWithAnInterfaceThatDoesNotExistFails() throws Exception {
        try (GatewayNamespace bad = new GatewayNamespace("bad")) {
            bad.start("-a", "gw3", "-e", "nosuch0");
            assertTrue(bad.awaitEnd(60));
            // On failure, the assertion message shows the whole gateway output.
            assertTrue(bad.output(), bad.output().contains("Invalid interface nosuch0"));
        }
    }
}
