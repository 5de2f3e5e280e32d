package com.braritro.framework.client;

import com.braritro.framework.client.exception.DTOFindException;

import java.io.Serializable;
import java.util.Map;

/**
 * Provides an interface for the DTO loader. A DTO loader is used
 * by the client to load DTOs.
 * The same type of DTO is loaded by the same loader.
 *
 */
public interface DTOLoaderService {
    /**
     * Return true if the loader supports caching.
     * @return true if the loader supports caching, false otherwise
     */
    public boolean supportsCaching();

    /**
     * Release the loader if appropriate.
     */
    public void release();

    /**
     * Load a DTO given its primary key
     * @param objectClass This type of DTO
     * @param pk Primary key
     * @return Instance of the DTO or null if not found
     */
    public <T extends Serializable, PK extends Number> T findByPrimaryKey(
            Class<T> objectClass, PK pk)
            throws DTOFindException;

    /**
     * Load a set of DTOs of the same type
     * @param objectClass Type of the DTO objects to load
     * @param pks Set of primary keys
     * @return Map linking primary keys to objects
     */
    public <T extends Serializable, PK extends Number>
    Map<PK, T> findSetOfObjects(Class<T> objectClass, PK... pks)
            throws DTOFindException;

    /**
     * Register a loader for a specified DTO
     * @param objectClass Class of the DTO
     * @param loader DTOLoader instance
     */
    public <T extends Serializable, PK extends Number>
    void registerLoader(Class<T> objectClass, DTOLoader<T, PK> loader);

    /**
     * Some DTOLoaderService might not support this feature.
     * But implementations that do, will most likely pre-load the DTOs
     * so that they can be accessed much more quickly afterwards
     *
     * @param objectClass Class of the DTO to load
     * @param pks Primary keys of the DTOs to load
     */
    public <T extends Serializable, PK extends Number>
    void scheduleForLoad(Class<T> objectClass, PK objectKey, PK... pks) throws DTOFindException;
}
