package com.braritro.powerpro.gateway.arpping;

/**
 * The arping program in use: iputils' arping or Debian's (Habets) arping-debian.
 */
public enum ArpingType {
    /**
     * Only these two arping variants are told apart.
     */
    IPUTILS, DEBIAN
}
