/*
 * Maps a fixed set of trap OID strings to named constants. The unknown constant carries no OID and
 * stands for any unmatched value.
 */
package com.braritro.powerpro.monitoring.mserver.response;

public enum Trap {
    unknown(null),
    coldStart("1.3.6.1.6.3.1.1.5.1"),
    warmStart("1.3.6.1.6.3.1.1.5.2"),
    linkDown("1.3.6.1.6.3.1.1.5.3"),
    linkUp("1.3.6.1.6.3.1.1.5.4"),
    authenticationFailure("1.3.6.1.6.3.1.1.5.5"),
    egpNeighborLoss("1.3.6.1.6.3.1.1.5.6");

    private final String oid;

    Trap(String packetType) {
        this.oid = packetType;
    }

    public String getOid() {
        return oid;
    }

    /**
     * Scans the constants in order, skipping unknown because its OID is null. For example,
     * "1.3.6.1.6.3.1.1.5.3" returns linkDown, and an unmatched string returns unknown. A null
     * argument throws NullPointerException.
     */
    public static Trap fromOid(String trapType) {
        for (Trap type : Trap.values()) {
            if (type != unknown && trapType.equals(type.getOid()))
                return type;
        }
        return unknown;
    }

}
