/*
 * Lists the classifier kinds a rule can use: IP, LLC or VLAN.
 */
package com.braritro.powerpro.cablemodem.client.dto;

public enum ClassifierType {

    IP,

    LLC,
    VLAN;
}
