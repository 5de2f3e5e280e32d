/*
 * Event name strings for contract rows; the first value is camelCase, while the others repeat
 * their constant name.
 */
package com.braritro.powerpro.billingservice.client;

public interface ContractRowManagerEvents {
    public final static String CONTRACTROW_CREATED = "contractRowCreated";
    public final static String ROW_STATE_STOP_CHANGED = "ROW_STATE_STOP_CHANGED";
    public final static String ROW_STATE_START_CHANGED = "ROW_STATE_START_CHANGED";
}
