package com.braritro.powerpro.monitoring.mserver.request;

import com.braritro.powerpro.internet.mserver.InfoPacket;

/**
 * Base of every monitoring request. It adds a packet-type code and a free-form marker to
 * InfoPacket.
 */
public class RequestPacket extends InfoPacket {
	
	/**
	 * With no call to setRequestPacketType the type stays 0, so the default packet type applies.
	 */
	public static final int DEFAULT_MONITOR_REQUEST_PACKET = 0;
	/**
	 * Any other value is stored as given; the setter checks nothing.
	 */
	public static final int UPDATE_THREAD_EXPIRING_MONITOR_REQUEST_PACKET = 1;
	
	/**
	 * Holds one of the *_PACKET constants. It is 0 on a new packet.
	 */
	private int requestPacketType;
	
	/**
	 * Null unless set. Replies can echo it back so that a request can be matched to its answer.
	 */
	private String requestMarker;

	public RequestPacket() {
	}

	/**
	 * Copies the InfoPacket fields, then the type and the marker. A field added to this class must
	 * be added here too, or copies lose it.
	 */
	public RequestPacket(RequestPacket packet) {
		super(packet);
		this.requestPacketType = packet.requestPacketType;
		this.requestMarker = packet.requestMarker;
	}

	/**
	 * @return the requestPacketType
	 */
	public int getRequestPacketType() {
		return requestPacketType;
	}

	/**
	 * @param monitorRequestPacketType the requestPacketType to set
	 */
	public void setRequestPacketType(int monitorRequestPacketType) {
		// Takes any int without a range check.
		this.requestPacketType = monitorRequestPacketType;
	}

	/**
	 * <p>This method assigns a marker that will accompany 
	 * the request that can be used to identify it by the 
	 * client and/or the server</p>
	 * 
	 * @param requestMarker The request marker
	 */
	public void setRequestMarker(String requestMarker) {
		this.requestMarker = requestMarker;
	}

	/**
	 * <p>This method returns the request marker assigned
	 * to the request packet by setRequestMarker</p>
	 * 
	 * @return The request marker assigned to the request packet
	 */
	public String getRequestMarker() {
		return requestMarker;
	}
}
