package com.braritro.powerpro.agent.persistence;

import java.util.Collection;

/**
 * Interface for a persistence system. All entity related operations are delegated to this object.
 * 
 */
public interface Persistence {

	/**
	 * Persists the given entity.
	 * 
	 * @param entity the entity to be persisted
	 * @return the entity that was persisted (in case the provided entity is handled by persistence management with proxies)
	 * @throws PersistenceException
	 */
	public <E extends Entity<?, ?>> E persist(E entity) throws PersistenceException;

	/**
	 * Helper method to register a table class entity with a certain name.
	 * This CLASS-TABLE relation must be unique. No different table names for the same class or no two different classes on same table name are allowed.
	 * 
	 * @param tableName the name of the table
	 * @param tableClass the class of the entity belonging to the table
	 * @throws PersistenceException
	 */
	public <E extends Entity<E, ?>> void registerTable(String tableName, Class<E> tableClass) throws PersistenceException;

	/**
	 * Helper method to register a table class entity with a certain name.
	 * This CLASS-TABLE relation must be unique. No different table names for the same class or no two different classes on same table name are allowed.
	 * 
	 * @param tableName the name of the table
	 * @param tableClass the class of the entity belonging to the table
	 * @param autoPK the generator for the auto-incremented primary key
	 * @throws PersistenceException
	 */
	public <E extends Entity<E, ?>> void registerTable(String tableName, Class<E> tableClass, AutoincrementPK autoPK) throws PersistenceException;

	/**
	 * Removes the given entity.
	 * 
	 * @param entity the entity to be removed
	 * @throws PersistenceException
	 */
	public void removeEntity(Entity<?, ?> entity) throws PersistenceException;

	/**
	 * Finds the entity based on its primary key and updates it with the values from the given entity.<br/>
	 * The entity must already exist, if not, method can not determine which entity it should find.
	 * @param entity the entity to be added
	 * @return the entity that was added (in case the provided entity is handled by persistence management with proxies)
	 * @throws PersistenceException
	 */
	public <E extends Entity<?, ?>> E merge(E entity) throws PersistenceException;

	/**
	 * Returns a key that is unique for the mapped table of entities of the given class.
	 * 
	 * @param <T> the type of the key to be returned
	 * @param tableClass the class of the entity
	 * @return a key that is unique for the entities of the given type
	 * @throws PersistenceException
	 */
	public <T extends Object> T nextPrimaryKey(Class<? extends Entity<?, ?>> tableClass) throws PersistenceException;

	/**
	 * Returns every entity of the table mapped to the given class.
	 */
	public <E extends Entity<E, ?>> Collection<E> findAll(Class<E> entityClass) throws FinderException;

	/**
	 * Returns the entity of the given class with the given primary key.
	 */
	public <E extends Entity<E, ?>> E find(Class<E> entityClass, Object primaryKey) throws FinderException;

	/**
	 * Returns the entities of the given class accepted by the finder expression.
	 */
	public <E extends Entity<E, ?>> Collection<E> findEntities(Class<E> entityClass, FinderExpression<E> expression) throws FinderException;

	/**
	 * Returns the entities whose value under the named index equals the given key.
	 */
	public <E extends Entity<E, ?>> Collection<E> findByIndex(Class<E> entityClass, String indexName, Object key) throws FinderException;

	/**
	 * Registers a value expression under the given name and builds the index from the entities
	 * already known.
	 */
	public <E extends Entity<E, ?>> void createIndex(Class<E> entityClass, String indexName, ValueExpression<E> expression);
}
