package com.braritro.powerpro.internet.client.exception;

import com.braritro.framework.client.exception.BrariTroException;

/**
 * A MIB file could not be parsed.
 */
public class MibParserException extends BrariTroException {
}
