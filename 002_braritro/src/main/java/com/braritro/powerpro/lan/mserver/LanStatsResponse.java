package com.braritro.powerpro.lan.mserver;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Bytes per flow, direction and lease, sent every period.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LanStatsResponse extends GatewayResponse {
    private Map<FlowStatsKey, Long> stats = new HashMap<>();

    public void appendStats(Integer flowId, int direction, long marker, long bytes) {
        // Row and MAC stay null, for counters not tied to a lease.
        appendStats(flowId, direction, null, null, marker, bytes);
    }

    /**
     * Bytes of classes with the same key (one per interface) are added up.
     */
    public void appendStats(Integer flowId, int direction, String rowIdentifier, String mac, long marker, long bytes) {
        // Equal keys add up. Two interfaces reporting 300 and 200 bytes give one entry of 500.
        stats.merge(new FlowStatsKey(flowId, direction, rowIdentifier, mac, marker), bytes, Long::sum);
    }
}
