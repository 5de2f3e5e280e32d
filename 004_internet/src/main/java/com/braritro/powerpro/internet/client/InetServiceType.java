/*
 * Lists the kinds of internet service and maps stored integer codes 0 to 3 onto them.
 */
package com.braritro.powerpro.internet.client;

public enum InetServiceType {

    INET_TYPE_UNKNOWN,
    INET_TYPE_LAN,
    INET_TYPE_CABLETV,
    INET_TYPE_VLAN;

    public static InetServiceType valueof(int value) {
        switch (value) {
            case 0:
                return INET_TYPE_UNKNOWN;
            case 1:
                return INET_TYPE_LAN;
            case 2:
                return INET_TYPE_CABLETV;
            case 3:
                return INET_TYPE_VLAN;
            // Any code outside 0 to 3, such as 7 or -1, falls back to INET_TYPE_LAN, not
            // INET_TYPE_UNKNOWN.
            default:
                return INET_TYPE_LAN;
        }
    }

}
