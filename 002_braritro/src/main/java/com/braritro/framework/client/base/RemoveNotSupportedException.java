/*
 * Unchecked exception with only the implicit no-argument constructor, so it carries no message.
 */
package com.braritro.framework.client.base;

public class RemoveNotSupportedException extends RuntimeException {

}
