/*
 * Runs one gateway in its own namespaces, activates lease 20 over two flows, and sets the byte
 * counters of that lease's upload tc classes to 5000. It then takes the central server away until
 * a message file appears in the gateway's queue folder, brings it back, and checks that the
 * LanStatsResponse which arrives holds 5000 upload bytes for each flow, keyed by lease row and
 * MAC.
 */
package com.braritro.powerpro.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.braritro.powerpro.gateway.tc.model.TrafficDirection;
import com.braritro.powerpro.lan.mserver.FlowStatsKey;
import com.braritro.powerpro.lan.mserver.LanStatsResponse;
import com.braritro.powerpro.lan.mserver.LeaseActivatedNotification;
import com.braritro.powerpro.lan.mserver.LeaseUpdateRequest;

/**
 * G9 traffic accounting: the report the gateway makes every 150 s from the tc class counters carries the
 * bytes per flow, direction and lease, and waits in the queue while the central server is away. Takes
 * one report period.
 */
public class GatewayAccountingTest {

    @Test
    public void g9TrafficReportPerFlowDirectionAndLeaseKeptWhileTheServerIsAway() throws Exception {
        try (GatewayNamespace gw = new GatewayNamespace("stats")) {
            gw.start("-a", "gw5", "-f", "ipset");
            gw.central.awaitAgent(60000);
            gw.central.await(LeaseUpdateRequest.class, 30000);
            gw.central.send(GatewayNamespace.flows(2));
            gw.central.command("com.braritro.powerpro.lan.mserver.StaticLeaseUpdate leaseId=20 staticIp=192.168.10.20"
                    + " mac=02:00:00:00:00:20 serviceId=1 rowIdentifier=row20");
            assertNotNull(gw.central.await(LeaseActivatedNotification.class, 20000));

            // the lease's upload classes (one per flow, on ifb0) have sent 5000 bytes
            Matcher m = Pattern.compile("flowid (\\S+) match c0a80a14/ffffffff at 12").matcher("");
            List<String> classes = new ArrayList<>();
            // Waits until the ifb0 filter list shows the line ending at 16, then collects the
            // flowid of every line that matches at 12, one class per flow.
            m.reset(GatewayNamespace.until("c0a80a14/ffffffff at 16", () -> gw.tc("filter", "show", "dev", "ifb0")));
            while (m.find())
                classes.add(m.group(1));
            assertEquals(2, classes.size());
            for (String classid : classes)
                gw.tc("set-counter", "dev", "ifb0", "classid", classid, "5000", "9");

            gw.centralAway();
            File queue = new File(gw.dir, "db/messaging");
            // list() is null while the folder does not exist; the loop waits up to 1800 times 100
            // ms, 180 s, longer than one 150 s report period.
            for (int i = 0; i < 1800 && (queue.list() == null || queue.list().length == 0); i++)
                Thread.sleep(100);
            Thread.sleep(1000);
            gw.centralBack();
            LanStatsResponse report = gw.central.await(LanStatsResponse.class, 60000);
            assertNotNull(report);
            int upload = TrafficDirection.UPLOAD.getDirection();
            for (int flowId = 1; flowId <= 2; flowId++) {
                // -1 stays when no key matches, so a missing entry fails the check with the whole
                // map as its message; if several keys matched, the last one would win.
                long bytes = -1;
                for (Map.Entry<FlowStatsKey, Long> e : report.getStats().entrySet())
                    if (e.getKey().getFlowId() == flowId && e.getKey().getDirection() == upload
                            && "row20".equals(e.getKey().getRowIdentifier()) && "02:00:00:00:00:20".equals(e.getKey().getMac()))
                        bytes = e.getValue();
                assertEquals(report.getStats().toString(), 5000, bytes);
            }
        }
    }
}
