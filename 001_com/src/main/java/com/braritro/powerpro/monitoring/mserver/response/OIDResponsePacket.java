/*
 * Response packet holding OID parameter values keyed by string, with a request type and monitor
 * iteration. Packets can be copied, ordered by device and time, and listed as sorted parameters.
 */
package com.braritro.powerpro.monitoring.mserver.response;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The parameter map is left out of toString but still takes part in equals and hashCode.
 */
@ToString(exclude = "oidParameters")
@EqualsAndHashCode(callSuper = true)
public class OIDResponsePacket extends DeviceResponsePacket implements Comparable<OIDResponsePacket> {

    @Setter
    @Getter
    private int oidRequestType;

    @Getter
    @Setter
    private Map<String, OIDParameterVariable> oidParameters = new HashMap<>();

    @Getter
    @Setter
    private Integer monitorIteration;

    public OIDResponsePacket() {
    }

    public OIDResponsePacket(OIDResponsePacket originalPacket) {
        // Copies the superclass state first, then this class's fields. putAll fills a new map, so
        // later changes to either packet's map stay separate, though both maps refer to the same
        // variable objects.
        super(originalPacket);
        this.oidRequestType = originalPacket.oidRequestType;
        this.monitorIteration = originalPacket.monitorIteration;
        this.oidParameters.putAll(originalPacket.oidParameters);
    }

    public OIDResponsePacket(String packetMarker) {
        super(packetMarker);
    }


    @Override
    public int compareTo(OIDResponsePacket o) {
        // Orders by device id, then by timestamp when ids match. If either packet has no device
        // id, the result is 0, so such packets sort as equal to any other.
        if (getDeviceId() != null && o.getDeviceId() != null) {
            int result = this.getDeviceId().compareTo(o.getDeviceId());
            if (result == 0)
                result = new Long(this.getTimeStamp()).compareTo(o.getTimeStamp());
            return result;
        }

        return 0;
    }

    /**
     * Copies the map values into a new list and sorts it by OIDParameterVariable's natural order.
     * Each call returns a fresh list, and the map is never reordered.
     */
    public List<OIDParameterVariable> getOidParameterList() {
        List<OIDParameterVariable> list = new ArrayList<>(oidParameters.values());
        Collections.sort(list);
        return list;
    }
}
