/*
 * Supplies the loader service for getLoader and releases it for clear.
 */
package com.braritro.framework.client;

public interface DTOLoaderFactory {
    public DTOLoaderService getLoader();
    public void releaseLoader();
}
