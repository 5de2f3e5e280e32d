package com.braritro.framework.enterprise.client.exception;

import com.braritro.framework.client.exception.BrariTroException;

/**
 * Used to indicate that user tried to assign same user name to two accounts
 */
public class DuplicateUserNameException extends BrariTroException {
    /**
     * Thrown when a user name is already used by another account.
     */
    public DuplicateUserNameException() {
    }

    public DuplicateUserNameException(String message) {
        super(message);
    }
}
