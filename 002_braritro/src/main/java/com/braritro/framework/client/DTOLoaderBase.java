package com.braritro.framework.client;

import com.braritro.framework.client.exception.DTOFindException;

import java.io.Serializable;

/**
 * This class acts as a DTOLoader dispatcher.
 */
public abstract class DTOLoaderBase implements DTOLoaderService {
    /**
     * A loader set for the current thread takes precedence over the factory.
     */
    private static ThreadLocal<DTOLoaderService> threadVar = new ThreadLocal<DTOLoaderService>();
    private static DTOLoaderFactory loaderFactory;

    /**
     * Return the DTOLoader instance for this thread
     *
     * @return DTOLoader
     */
    public synchronized static DTOLoaderService getLoader() {
        if (loaderFactory == null) {
            return null;
        }
        if (threadVar.get() == null) {
            return loaderFactory.getLoader();
        } else {
            return threadVar.get();
        }
    }

    /**
     * Set the loader factory
     *
     * @param factory Loader factory
     */
    public static void setLoaderFactory(DTOLoaderFactory factory) {
        loaderFactory = factory;
    }

    protected DTOLoaderBase() {
    }

    /**
     * Release the factory loader if no thread loader is set
     */
    public static void clear() {
        // A loader bound to the current thread is never released here; only the factory loader is
        // released.
        if (loaderFactory == null) {
            return;
        }
        if (threadVar.get() == null) {
            loaderFactory.releaseLoader();
        }
    }

    /**
     * Registering DTO loaders is not supported
     *
     * @param type    Type to load
     * @param loader  Loader instance
     * @param <T>     DTO
     * @param <PK>    Object primary key
     */
    public <T extends Serializable, PK extends Number> void registerLoader(Class<T> type, DTOLoader<T, PK> loader) {
        // Always throws; a dispatcher does not take loaders itself.
        throw new Error("Unsupported");
    }

    /**
     * Schedule a bunch of items, identified by their primary key, of the same type
     * as a DTO so that they can be loaded later as appropriate
     *
     * @param type Object type
     * @param pks  Primary keys
     */
    public <T extends Serializable, PK extends Number> void scheduleForLoad(Class<T> type, PK objectKey, PK... pks) throws DTOFindException {
        // Delegate to the current loader
        if (this != DTOLoaderBase.getLoader()) {
            // Forwards only when the current loader is another instance, which prevents a
            // dispatcher from calling itself forever.
            DTOLoaderBase.getLoader().scheduleForLoad(type, objectKey, pks);
        }
    }
}
