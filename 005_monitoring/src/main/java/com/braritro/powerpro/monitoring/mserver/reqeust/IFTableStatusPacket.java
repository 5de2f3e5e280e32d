package com.braritro.powerpro.monitoring.mserver.reqeust;

/**
 * <p>This class is used to send the result of 
 * requesting the interface status of a device 
 * to the client</p>
 * 
 *
 */
public class IFTableStatusPacket extends RequestStatusPacket {

}
