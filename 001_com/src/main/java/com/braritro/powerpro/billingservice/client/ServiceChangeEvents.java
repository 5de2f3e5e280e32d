/*
 * Holds the event name string for a service change.
 */
package com.braritro.powerpro.billingservice.client;

public class ServiceChangeEvents {
    public static final String SERVICE_CHANGED = "serviceChanged";
}
