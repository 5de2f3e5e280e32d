/*
 * Signals MAC text that cannot be parsed, giving the base class a message pattern with the bad
 * address as its argument.
 */
package com.braritro.powerpro.internet.client;

import com.braritro.framework.client.exception.BrariTroException;

public class InvalidMacAddress extends BrariTroException {

    public InvalidMacAddress(String macAddress) {
        super("Invalid mac address %1$s", new String[]{macAddress});
    }
}
