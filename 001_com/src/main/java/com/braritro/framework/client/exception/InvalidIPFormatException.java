/*
 * Signals an IP address that failed validation, either carrying the rejected text as a message
 * argument or wrapping a cause.
 */
package com.braritro.framework.client.exception;

import com.braritro.framework.client.exception.BrariTroException;

public class InvalidIPFormatException extends BrariTroException {
    public InvalidIPFormatException(String wrongIp) {
        super("Invalid IP %1$s", new String[]{wrongIp});
    }

    public InvalidIPFormatException(Exception cause) {
        super(cause);
    }
}
