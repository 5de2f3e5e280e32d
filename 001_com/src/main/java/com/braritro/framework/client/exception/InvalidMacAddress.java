/*
 * Reports a malformed MAC address, quoting it in the message, with no cause.
 */
package com.braritro.framework.client.exception;

public class InvalidMacAddress extends BrariTroException {

	public InvalidMacAddress(String macAddress) {
		super(String.format("Invalid mac address %1$s", macAddress), (Throwable) null);
	}


}
