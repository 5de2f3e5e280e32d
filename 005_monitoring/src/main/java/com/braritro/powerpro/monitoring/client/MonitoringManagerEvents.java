/*
 * Holds the fixed event-name strings for traps, pongs, OID variables and interface statuses as
 * inherited constants.
 */
package com.braritro.powerpro.monitoring.client;

public interface MonitoringManagerEvents {
    public final static String ON_TRAP_RECEIVED = "OnTrapReceived";
    public final static String ON_PONG_RECEIVED = "OnPongReceived";
    public final static String ON_OID_VARIABLE_RECEIVED = "OnOIDVariableReceived";
    public final static String ON_INTERFACE_STATUS_RECEIVED = "OnInterfaceStatusReceived";
}
