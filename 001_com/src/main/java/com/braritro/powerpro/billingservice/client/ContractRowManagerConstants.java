/*
 * Holds one string key for contract row start and stop dates.
 */
package com.braritro.powerpro.billingservice.client;

public interface ContractRowManagerConstants {
    public final static String PROVIDE_ANY_START_STOP_DATE = "PROVIDE_ANY_START_STOP_DATE";
}
