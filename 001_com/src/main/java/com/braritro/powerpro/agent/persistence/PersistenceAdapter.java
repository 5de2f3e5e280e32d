package com.braritro.powerpro.agent.persistence;

import com.braritro.powerpro.agent.BaseServerProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps all entities in memory by class and primary key; subclasses add the storage and call these
 * methods to keep the maps in step.
 */
public abstract class PersistenceAdapter implements Persistence {

	public PersistenceAdapter(BaseServerProperties serverProperties) {
		this.serverProperties= serverProperties;
	}

	/**
	 * Stores pairs of tableClass-tableName
	 */
	private Map<Class<? extends Entity<?, ?>>, String> tablesMap = new ConcurrentHashMap<Class<? extends Entity<?, ?>>, String>();

	/* (non-Javadoc)
	 * @see com.braritro.powerpro.agent.persistence.Persistence#getTablesMap()
	 */
	@Override
	public Map<Class<? extends Entity<?, ?>>, String> getTablesMap() {
		return tablesMap;
	}

	/**
	 * Stores pairs of tableclass-primary_key-entity
	 */
	private final Map<Class<? extends Entity<?, ?>>, Map<Object, ? extends Entity<?, ?>>> entitiesMap = new ConcurrentHashMap<Class<? extends Entity<?, ?>>, Map<Object, ? extends Entity<?, ?>>>();

	private BaseServerProperties serverProperties;

	/**
	 * Stores pairs of tableclass-AutoincrementPK
	 */
	private Map<Class<? extends Entity<?, ?>>, AutoincrementPK> keyGeneratorsMap = new ConcurrentHashMap<Class<? extends Entity<?, ?>>, AutoincrementPK>();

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
	@Override
	public <E extends Entity<?, ?>> E persist(final E entity) throws PersistenceException {
		checkEntity(entity);
		registerEntity(entity);
		return entity;
	}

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
	@Override
	public <E extends Entity<E, ?>> void registerTable(final String tableName, final Class<E> tableClass)
	        throws PersistenceException {
		tablesMap.put(tableClass, tableName);
	}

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
	@Override
	public <E extends Entity<E, ?>> void registerTable(final String tableName, final Class<E> tableClass,
	        final AutoincrementPK autoPK) throws PersistenceException {
		// Keys are seeded from the entities in memory, once a background load has finished.
		registerTable(tableName, tableClass);
		awaitLoading();
		if (entitiesMap.get(tableClass) != null) {
			autoPK.initializePKGenerator(entitiesMap.get(tableClass).keySet().toArray());
		}
		keyGeneratorsMap.put(tableClass, autoPK);
	}

	/**
	 * Returns once every stored entity is in memory; here nothing loads in the background.
	 */
	protected void awaitLoading() throws PersistenceException {
	}

	/**
	 * Remove the received entity from persistence
	 *
	 * @param entity
	 *            - The entity to be removed
	 * @throws PersistenceException
	 *             - re-thrown exception if an error is caught during persistence
	 *             operation
	 */
	@Override
	public void removeEntity(final Entity<?, ?> entity) throws PersistenceException {
		checkEntity(entity);
		removeEntityFromMap(entity);
	}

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
	@Override
	public <E extends Entity<?, ?>> E merge(final E entity) throws PersistenceException {
		checkEntity(entity);
		registerEntity(entity);
		return entity;
	}

	private void checkEntity(final Entity<?, ?> entity) throws PersistenceException {
		if (entity == null) {
			throw new PersistenceException("entity is null!!");
		}
		// A null key is rejected here because ConcurrentHashMap does not accept null keys.
		if (entity.primaryKey() == null) {
			throw new PersistenceException("Entity primary key is null!!");
		}
		final Class<? extends Entity<?, ?>> entityClass = getEntityClass(entity);
		if (!tablesMap.containsKey(entityClass)) {
			throw new PersistenceException("Unsupported entity class");
		}
	}

	/**
	 * Returns the entity class, resolving javassist proxy classes to their
	 * superclass
	 *
	 * @param entity
	 * @return the entity class
	 */
	@SuppressWarnings("unchecked")
	protected Class<? extends Entity<?, ?>> getEntityClass(final Entity<?, ?> entity) {
		Class<? extends Entity<?, ?>> entityClass = (Class<? extends Entity<?, ?>>) entity.getClass();
		// Proxy classes created by javassist extend the entity class, so the superclass is the one
		// registered as a table.
		if (entityClass.getSimpleName().contains("javassist")) {
			entityClass = (Class<? extends Entity<?, ?>>) entity.getClass().getSuperclass();
		}
		return entityClass;
	}

	protected String getDatabaseDirectoryName() {
		return serverProperties.getDbDirectory() + System.getProperty("file.separator") + "database";
	}

	void registerEntity(final Entity<?, ?> entity) {
		final Class<? extends Entity<?, ?>> entityClass = getEntityClass(entity);
		// Loops until an inner map exists; a new map is only added when none is present yet.
		while (true) {
			@SuppressWarnings("unchecked")
			final Map<Object, Entity<?, ?>> tableMap = (Map<Object, Entity<?, ?>>) entitiesMap.get(entityClass);
			if (tableMap != null) {
				// A second entity with the same key replaces the first.
				tableMap.put(entity.primaryKey(), entity);
				break;
			} else {
				entitiesMap.putIfAbsent(entityClass, new ConcurrentHashMap<Object, Entity<?, ?>>());
			}
		}
	}

	private void removeEntityFromMap(final Entity<?, ?> entity) {
		final Class<? extends Entity<?, ?>> entityClass = getEntityClass(entity);
		@SuppressWarnings("unchecked")
		final Map<Object, Entity<?, ?>> tableMap = (Map<Object, Entity<?, ?>>) entitiesMap.get(entityClass);
		if (tableMap != null) {
			tableMap.remove(entity.primaryKey());
		}
	}

	@Override
	public <T> T nextPrimaryKey(final Class<? extends Entity<?, ?>> tableClass) throws PersistenceException {
		if (this.keyGeneratorsMap.get(tableClass) == null) {
			throw new PersistenceException(String.format("There is no generator for table %1$s", tableClass));
		}
		return (T) keyGeneratorsMap.get(tableClass).nextPK();
	}

	/* (non-Javadoc)
	 * @see com.braritro.powerpro.agent.persistence.Persistence#findAll(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <E extends Entity<E, ?>> Collection<E> findAll(final Class<E> entityClass) throws FinderException {
		final Map<Object, E> tableMap = (Map<Object, E>) entitiesMap.get(entityClass);
		if (tableMap != null) {
			final Collection<E> result = new ArrayList<E>();
			try {
				// Iterates over a copy of the values, so concurrent changes do not affect this
				// pass.
				for (final E entity : new ArrayList<E>(tableMap.values())) {
					result.add(entity);
				}
			} catch (final Exception ex) {
				throw new FinderException(ex);
			}
			return result;
		} else {
			return new ArrayList<E>();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E extends Entity<E, ?>> E find(final Class<E> entityClass, final Object primaryKey) throws FinderException {
		final Map<Object, Entity<?, ?>> tableMap = (Map<Object, Entity<?, ?>>) entitiesMap.get(entityClass);
		if (tableMap == null) {
			// With no map for the class, a null primaryKey makes this throw NullPointerException
			// rather than FinderException.
			throw new FinderException(String.format("Unable to find entity that matches primary key %1$s", primaryKey.toString()));
		} else {
			try {
				// Lookup uses the class as given, so a proxy class passed here does not match the
				// registered superclass.
				if (tableMap.containsKey(primaryKey) && tableMap.get(primaryKey) != null) {
					return (E) tableMap.get(primaryKey);
				}
			} catch (final Exception ex) {
				throw new FinderException(ex);
			}
			throw new FinderException(String.format("Unable to find entity that matches primary key %1$s", primaryKey.toString()));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E extends Entity<E, ?>> Collection<E> findEntities(final Class<E> entityClass, final FinderExpression<E> expression)
	        throws FinderException {
		final Collection<E> result = new ArrayList<E>();
		final Map<Object, E> tableMap = (Map<Object, E>) entitiesMap.get(entityClass);
		if (tableMap == null) {
			return result;
		} else {
			try {
				for (final E entity : new ArrayList<E>(tableMap.values())) {
					if (expression.acceptEntity(entity)) {
						result.add(entity);
					}
				}
			} catch (final Exception ex) {
				throw new FinderException(ex);
			}
		}
		return result;
	}

}
