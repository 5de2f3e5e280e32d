package com.braritro.framework.client;

import com.braritro.framework.client.exception.DTOFindException;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Looks up objects by type and id and registers per-type loaders.
 */
public interface DTOLoaderService {
    boolean supportsCaching();

    void release();

    public <T extends Serializable, PK extends Number> T findByPrimaryKey(Class<T> type, PK id) throws DTOFindException;

    public <T extends Serializable, PK extends Number> Map<PK, T> findSetOfObjects(Class<T> type, PK[] ids) throws DTOFindException;

    /**
     * this may be used later on to register objects to have some different loading logic for
     * registeryed object
     *
     * @param loader An implementation of the DTOLoader interface that is responsible for loading the object
     * @param type   The class of the objects loaded by the loader
     */
    public <T extends Serializable, PK extends Number> void registerLoader(Class<T> type, DTOLoader<T, PK> loader);

    /**
     * Queues keys for a later load; forAnotherId names the object they are loaded for.
     */
    public <T extends Serializable, PK extends Number> void scheduleForLoad(Class<T> type, Set<PK> ids, PK forAnotherId) throws DTOFindException;

}
