/*
 * A checked exception for SNMP response failures, which carries either a text message or an
 * integer error code that getError returns.
 */
package com.braritro.powerpro.monitorserver.snmp;

public class SnmpResponseException extends Exception{

    private static final long serialVersionUID = 1L;

    private Integer error;

    public SnmpResponseException() {
     super();
    }
    public SnmpResponseException(Integer e) {
        error = e;
    }
    public SnmpResponseException(String message) {
        super(message);
    }

    public Integer getError() {
        return error;
    }

}
