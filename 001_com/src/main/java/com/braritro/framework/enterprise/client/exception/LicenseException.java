package com.braritro.framework.enterprise.client.exception;

import com.braritro.framework.client.exception.BrariTroException;

/**
 * Thrown when the licence store cannot give a valid licence for a module.
 */
public class LicenseException extends BrariTroException {

    /**
     * The message says why the module's licence is not valid.
     */
    public LicenseException(String message) {
        super(message);
    }
}
