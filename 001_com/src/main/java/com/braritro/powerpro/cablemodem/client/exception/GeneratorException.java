/*
 * Exception that carries only a text message, which it hands to its base class.
 */
package com.braritro.powerpro.cablemodem.client.exception;

import com.braritro.framework.client.exception.BrariTroException;

public class GeneratorException extends BrariTroException {
    public GeneratorException(String s) {
        super(s);
    }
}
