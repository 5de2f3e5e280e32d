package com.braritro.powerpro.monitoring.mserver.reqeust;

/**
 * <p>This class serves as a container to hold device 
 * information to be used by a client service in unregistering 
 * a device from a server</p>
 * 
 *
 */
public class UnregisterDevicePacket extends DeviceRequestPacket {
	
}
