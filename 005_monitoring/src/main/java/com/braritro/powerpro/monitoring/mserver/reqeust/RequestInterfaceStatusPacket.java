/*
 * Empty subclass of RequestStatusPacket that inherits its timeout, string OID list and monitoring
 * flag unchanged.
 */
package com.braritro.powerpro.monitoring.mserver.reqeust;

public class RequestInterfaceStatusPacket extends RequestStatusPacket {

}
