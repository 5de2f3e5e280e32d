/*
 * Login failure exception, built either from a message or by wrapping another Throwable.
 */
package com.braritro.framework.enterprise.client.exception;

import com.braritro.framework.client.exception.BrariTroException;

public class LoginException extends BrariTroException {

    public LoginException(String s) {
        super(s);
    }

    public LoginException(Throwable t) {
        super(t);
    }
}
