/*
 * The four states a MIB unit can be in.
 */
package com.braritro.powerpro.internet.client.dto;

public enum MibUnitStatus {
    presented, pending, done, missing
}
