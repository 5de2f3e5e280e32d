package com.braritro.framework.client;

/**
 * Single loader factory
 */
public abstract class SingleLoaderFactory implements DTOLoaderFactory {
    /**
     * Lazily created, cached and shared until released, with no locking.
     */
    private DTOLoaderBase loader;

    protected abstract DTOLoaderBase createLoaderInstance();

    /**
     * Release loader instance
     */
    @Override
    public void releaseLoader() {
        // Release is safe to call twice; the next getLoader builds a new instance.
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    /**
     * Return loader instance, creating it on first use
     *
     * @return loader instance
     */
    @Override
    public DTOLoaderBase getLoader() {
        if (loader == null) {
            loader = createLoaderInstance();
        }
        return loader;
    }
}
