package com.braritro.powerpro.servicebase.client.exception;

import com.braritro.framework.client.exception.BrariTroException;

import java.io.Serializable;

public class OperationException extends BrariTroException {

    /**
     * Empty constructor
     */
    public OperationException() {
    }

    /**
     * Only Message constructor
     *
     * @param message
     */
    public OperationException(String message) {
        super(message);
    }

    /**
     * Only Throwable constructor
     *
     * @param t
     */
    public OperationException(Throwable t) {
        super(t);
    }

    /**
     * Full Constructor
     *
     * @param t
     * @param params
     */
    public OperationException(Throwable t, Serializable... params) {
        super(t, params);
    }

}
