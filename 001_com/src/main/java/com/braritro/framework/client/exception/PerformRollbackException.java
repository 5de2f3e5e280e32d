package com.braritro.framework.client.exception;

/**
 * Thrown by an operation or its listeners to roll the operation's transaction back.
 */
public class PerformRollbackException extends BrariTroException {
}
