/*
 * Adds per-channel activity counts keyed by downstream and upstream index, modem records and an
 * active-modem count to an OID response packet; Lombok supplies accessors, equality including
 * parent fields, and toString.
 */
package com.braritro.powerpro.cablemodem.mserver;

import com.braritro.powerpro.monitoring.mserver.response.OIDResponsePacket;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class CMTSMonitorInfo extends OIDResponsePacket {

    private Map<Integer, Integer> downstreamActivityMap = new HashMap<>();
    private Map<Integer, Integer> upstreamActivityMap = new HashMap<>();
    private List<CMTSModemInfo> modemInfoList = new ArrayList<>();
    private int activeModems;

    public CMTSMonitorInfo(CMTSMonitorInfo info) {
        super(info);
        // The copy shares these maps with the source rather than copying them, and its modem list
        // stays empty.
        this.downstreamActivityMap = info.getDownstreamActivityMap();
        this.upstreamActivityMap = info.getUpstreamActivityMap();
        this.activeModems = info.activeModems;
    }

    public CMTSMonitorInfo(String packetMarker) {
        super(packetMarker);
    }
}
