/*
 * Exception for a password mismatch, created with no details or with a message passed to
 * BrariTroException.
 */
package com.braritro.framework.enterprise.client.exception;

import com.braritro.framework.client.exception.BrariTroException;

public class PasswordNotMatchException extends BrariTroException {

    public PasswordNotMatchException() {
    }

    public PasswordNotMatchException(String mess) {
        super(mess);
    }
}
