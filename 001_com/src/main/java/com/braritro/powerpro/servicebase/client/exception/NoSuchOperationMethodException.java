/*
 * Operation exception carrying the requested method name in a public field, left null by the empty
 * constructor.
 */
package com.braritro.powerpro.servicebase.client.exception;

public class NoSuchOperationMethodException extends OperationException {

    public String requestedMethodName;

    /**
     * Empty Constructor
     */
    public NoSuchOperationMethodException() {
    }

    public NoSuchOperationMethodException(String methodName) {
        requestedMethodName = methodName;
    }

}
