package com.braritro.powerpro.monitoring.mserver.reqeust;

/**
 * Asks about activity for the record named by rowIdentifier. It is a plain RequestPacket and
 * carries no other device fields.
 */
public class RequestDeviceActivityPacket extends RequestPacket {

	private String rowIdentifier;
	
	/**
	 * @return the rowIdentifier
	 */
	public String getRowIdentifier() {
		return rowIdentifier;
	}

	/**
	 * @param rowIdentifier the rowIdentifier to set
	 */
	public void setRowIdentifier(String rowIdentifier) {
		this.rowIdentifier = rowIdentifier;
	}
}
