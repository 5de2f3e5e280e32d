/*
 * Exception whose message is always "No BPI Settings", whether it is built bare or around a cause,
 * because getMessage is overridden.
 */
package com.braritro.powerpro.cablemodem.client.exception;

import com.braritro.powerpro.client.PowerProException;

public class MissingBPIException extends PowerProException {
    public MissingBPIException() {
    }

    public MissingBPIException(Exception i_Cause) {
        super(i_Cause);
    }

    public String getMessage() {
        return "No BPI Settings";
    }
}
