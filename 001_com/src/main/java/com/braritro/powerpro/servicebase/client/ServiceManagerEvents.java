/*
 * Names five service lifecycle events as string constants: activation, deactivation, before and
 * after removal, and copying.
 */
package com.braritro.powerpro.servicebase.client;

public interface ServiceManagerEvents {

    String SERVICE_ACTIVATED = "serviceActivated";
    String SERVICE_DEACTIVATED = "serviceDeactivated";
    String BEFORE_SERVICE_REMOVE = "beforeServiceRemove";
    String AFTER_SERVICE_REMOVE = "afterServiceRemove";
    String SERVICE_COPIED = "serviceCopied";
}
