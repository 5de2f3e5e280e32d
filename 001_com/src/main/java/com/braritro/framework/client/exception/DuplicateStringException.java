/*
 * Exception with no members beyond those it inherits.
 */
package com.braritro.framework.client.exception;

public class DuplicateStringException extends BrariTroException {

}
