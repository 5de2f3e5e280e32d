/*
 * Pairs each constant with a version code and resolves codes back to constants.
 */
package com.braritro.powerpro.cablemodem.mserver;

import java.util.Arrays;

public enum DOCSIS {
    DOCSIS1_0(10),
    DOCSIS1_1(11),
    DOCSIS2_0(20),
    DOCSIS3_0(30),
    DOCSIS3_1(31);

    public int version;

    private DOCSIS(int version) {
        this.version = version;
    }

    private static final int[] versions = new int[]{DOCSIS1_0.version, DOCSIS1_1.version, DOCSIS2_0.version, DOCSIS3_0.version, DOCSIS3_1.version};

    public static DOCSIS fromVersion(int version) {
        // The array must be sorted and in declaration order so that idx is the ordinal: 20 gives
        // idx 2, which is DOCSIS2_0, while 25 is absent and gives null.
        int idx = Arrays.binarySearch(versions, version);
        return idx >= 0 ? DOCSIS.values()[idx] : null;
    }
}
