package com.braritro.framework.client;

import com.braritro.framework.client.exception.BrariTroException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * Interface to implement for DTO class to have its own logic of loading.
 */
public interface DTOLoader<T extends Serializable, PK extends Serializable> {
    /** returns object found by its primary key */
    T findByPrimaryKey(PK id) throws BrariTroException, InterruptedException;

    /**
     * Loads several objects at once, keyed by their primary keys.
     */
    Map<PK, T> findCollection(Collection<PK> collecttionKeys) throws BrariTroException, InterruptedException;

    /**
     * refills the cache objects
     *
     * @throws com.braritro.framework.client.exception.BrariTroException
     */
    Collection<T> fillCache() throws BrariTroException;

    /**
     * Class of the objects this loader serves.
     */
    public Class getCacheType();
}
