/*
 * Holds the process-wide loader factory and hands out loader services: getLoader prefers a loader
 * bound to the current thread and otherwise asks the factory, and clear releases the factory's
 * loader when the thread has none of its own. setLoaderFactory must be called first; until then
 * getLoader returns null and clear does nothing.
 */
package com.braritro.framework.client;

import com.braritro.framework.client.exception.DTOFindException;

import java.io.Serializable;
import java.util.Set;

/**
 * DTO loader base class Will provide default implmentation for DTO loader
 *
 */
public abstract class DTOLoaderBase implements DTOLoaderService {

    private static ThreadLocal<DTOLoaderService> threadVar = new ThreadLocal<DTOLoaderService>();
    private static DTOLoaderFactory loaderFactory;

    // returns the thread's loader, or one from the registered factory
    public static synchronized DTOLoaderService getLoader() {
        if (loaderFactory == null) {
            return null;
        }
        // With no thread-bound loader, each call defers to the factory, which decides whether the
        // same instance comes back.
        if (threadVar.get() == null) {
            return loaderFactory.getLoader();
        }
        return threadVar.get();
    }

    public static void setLoaderFactory(DTOLoaderFactory factory) {
        loaderFactory = factory;
    }

    protected DTOLoaderBase() {
    }

    public static void clear() {
        if (loaderFactory == null) {
            return;
        }
        if (threadVar.get() == null) {
            loaderFactory.releaseLoader();
        }
    }

    private boolean checkForCacheService() throws Exception {
        return true;
    }

    @Override
    public boolean supportsCaching() {
        try {
            return checkForCacheService();
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public <T extends Serializable, PK extends Number> void registerLoader(Class<T> type, DTOLoader<T, PK> loader) {
        throw new Error("Unsupported");
    }

    @Override
    public <T extends Serializable, PK extends Number> void scheduleForLoad(Class<T> type, Set<PK> pks, PK forNewObject) throws DTOFindException {
        // Forwards only when another loader is current, so a call on the current loader itself
        // does nothing here instead of calling itself again.
        if (this != getLoader()) {
            getLoader().scheduleForLoad(type, pks, forNewObject);
        }
    }
}
