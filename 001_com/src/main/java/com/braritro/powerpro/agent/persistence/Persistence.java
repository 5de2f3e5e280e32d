package com.braritro.powerpro.agent.persistence;

import java.util.Collection;
import java.util.Map;

/**
 * Storage contract for entities: tables are registered by class, and every operation is keyed by
 * class and primary key.
 */
public interface Persistence {

	/**
	 * Persists the received entity. The entity class must be previously
	 * registered as a valid persistent class
	 *
	 * @param entity
	 *            - The entity to be persisted
	 * @throws PersistenceException
	 *             - re-thrown exception if an error is caught during persistence
	 *             operation
	 */
	public <E extends Entity<?, ?>> E persist(E entity) throws PersistenceException;

	/**
	 * Register the received class as a persistent table in the storage
	 *
	 * @param tableName
	 *            - name of the tabble
	 * @param tableClass
	 *            - class of entities of this table
	 * @throws PersistenceException
	 *             - re-thrown exception if an error is caught during persistence
	 *             operation
	 */

	public <E extends Entity<E, ?>> void registerTable(String tableName, Class<E> tableClass) throws PersistenceException;

	/**
	 * Register the received class as a persistent table in the storage
	 *
	 * @param tableName
	 *            - name of the tabble
	 * @param tableClass
	 *            - class of entities of this table
	 * @param autoPK
	 *            - an Object that generates primary keys
	 * @throws PersistenceException
	 *             - re-thrown exception if an error is caught during persistence
	 *             operation
	 */

	public <E extends Entity<E, ?>> void registerTable(String tableName, Class<E> tableClass, AutoincrementPK autoPK)
	        throws PersistenceException;

	/**
	 * Remove the received entity from persistence
	 *
	 * @param entity
	 *            - The entity to be removed
	 * @throws PersistenceException
	 *             - re-thrown exception if an error is caught during persistence
	 *             operation
	 */

	public void removeEntity(Entity<?, ?> entity) throws PersistenceException;

	/**
	 * Merges the received entity into persistence storage. If the entity primary
	 * key is already set, the entity is stored, overwriting the data on the
	 * storage.
	 *
	 * @param entity
	 *            - The entity to be merged
	 * @throws PersistenceException
	 *             - re-thrown exception if an error is caught during persistence
	 *             operation
	 */
	public <E extends Entity<?, ?>> E merge(E entity) throws PersistenceException;

	/**
	 * Return the next primary key available for the given class table
	 *
	 * @param tableClass
	 *            - Entity class (table)
	 * @return the next primary key
	 */
	public <T> T nextPrimaryKey(Class<? extends Entity<?, ?>> tableClass) throws PersistenceException;

	/**
	 * Find all entities that match the received entity class. Method returns an
	 * empty collection in case there are no entities
	 *
	 * @param entityClass
	 *            - class of entity to be found
	 * @return the entities found
	 * @throws FinderException
	 */
	public <E extends Entity<E, ?>> Collection<E> findAll(Class<E> entityClass) throws FinderException;

	/**
	 * Find one entity that matches the received entity class and primary key.
	 *
	 * @param entityClass
	 *            The entity class
	 * @param primaryKey
	 *            The entity primary key
	 * @return The entity that matches the received primary key
	 * @throws FinderException
	 *             if no entity is found
	 */
	public <E extends Entity<E, ?>> E find(Class<E> entityClass, Object primaryKey) throws FinderException;

	/**
	 * Find all entities that match the received entity class and expression. Method
	 * returns an empty collection in case there are no entities
	 *
	 * @param entityClass
	 *            - class of entities to be found
	 * @param expression
	 *            - Expression to be used to evaluate the entities to be found
	 * @return the entities accepted by the expression
	 * @throws FinderException
	 */
	public <E extends Entity<E, ?>> Collection<E> findEntities(Class<E> entityClass, FinderExpression<E> expression)
	        throws FinderException;

	/**
	 * Maps each registered entity class to its table name.
	 */
	public Map<Class<? extends Entity<?, ?>>, String> getTablesMap();
}
