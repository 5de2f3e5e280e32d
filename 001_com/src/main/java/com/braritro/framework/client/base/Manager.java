/*
 * Contract for session closing and clearing, plus component initialization hooks that may fail.
 */
package com.braritro.framework.client.base;

public interface Manager {

    public boolean canCloseSession();

    public void clearSession();

    public void postComponentInit() throws InitializationException;

    public void preComponentInit() throws InitializationException;
}
