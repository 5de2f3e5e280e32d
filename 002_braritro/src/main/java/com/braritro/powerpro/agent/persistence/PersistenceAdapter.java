package com.braritro.powerpro.agent.persistence;

import com.braritro.powerpro.agent.DataPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

/**
 * This class implements Persistence interface. It provides a method for registering a specific entity class to a specific table.
 * 
 */
public abstract class PersistenceAdapter implements Persistence {

	/**
	 * Guards every read and change of the index key maps; those inner maps are plain HashMaps and
	 * HashSets.
	 */
	private final Object $lock = new Object[0];

	/**
	 * Per entity class, the loaded entities keyed by primary key.
	 */
	private final Map<Class<? extends Entity<?, ?>>, Map<Object, ? extends Entity<?, ?>>> entitiesMap = new ConcurrentHashMap<Class<? extends Entity<?, ?>>, Map<Object, ? extends Entity<?, ?>>>();
	private Map<Class<? extends Entity<?, ?>>, String> tablesMap = new ConcurrentHashMap<Class<? extends Entity<?, ?>>, String>();
	private Map<Class<? extends Entity<?, ?>>, AutoincrementPK> keyGeneratorsMap = new ConcurrentHashMap<Class<? extends Entity<?, ?>>, AutoincrementPK>();
	/**
	 * Per entity class and index name, maps each index value to the primary keys of entities with
	 * that value.
	 */
	private Map<Class<? extends Entity<?, ?>>, Map<String, Map<Object, Set<Object>>>> indexMap = new ConcurrentHashMap<Class<? extends Entity<?, ?>>, Map<String, Map<Object, Set<Object>>>>();
	private Map<Class<? extends Entity<?, ?>>, Map<String, ValueExpression<? extends Entity<?, ?>>>> indexBuilderMap = new ConcurrentHashMap<>();
	@DataPath
	@Inject
	private String dataDirectory;

	Map<Class<? extends Entity<?, ?>>, String> getTablesMap() {
		return tablesMap;
	}

	/**
	 * Persists the given entity and returns a handler object to the entity that was persisted (in case the provided entity is handled by persistence management with proxies).
	 * 
	 * @param entity the entity to be persisted
	 * @return the entity that was persisted (in case the provided entity is handled by persistence management with proxies)
	 * @throws PersistenceException
	 */
	@Override
	public <E extends Entity<?, ?>> E persist(E entity) throws PersistenceException {
		checkEntity(entity);
		registerEntity(entity);
		return entity;
	}

	/**
	 * Helper method to register a table class entity with a certain name.
	 * This CLASS-TABLE relation must be unique. No different table names for the same class or no two different classes on same table name are allowed.
	 * 
	 * @param tableName the name of the table
	 * @param tableClass the class of the entity belonging to the table
	 * @throws PersistenceException
	 */
	@Override
	public <E extends Entity<E, ?>> void registerTable(String tableName, Class<E> tableClass) throws PersistenceException {
		tablesMap.put(tableClass, tableName);
	}

	/**
	 * Helper method to register a table class entity with a certain name.
	 * This CLASS-TABLE relation must be unique. No different table names for the same class or no two different classes on same table name are allowed.
	 * 
	 * @param tableName the name of the table
	 * @param tableClass the class of the entity belonging to the table
	 * @param autoPK the generator for the auto-incremented primary key
	 * @throws PersistenceException
	 */
	@Override
	public <E extends Entity<E, ?>> void registerTable(String tableName, Class<E> tableClass, AutoincrementPK autoPK) throws PersistenceException {
		registerTable(tableName, tableClass);
		awaitLoading();
		if (entitiesMap.get(tableClass) != null) {
			// Seeds the generator with the keys loaded, once a background load has finished.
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
	 * Removes the given entity.
	 * 
	 * @param entity the entity to be removed
	 * @throws PersistenceException
	 */
	@Override
	public void removeEntity(Entity<?, ?> entity) throws PersistenceException {
		checkEntity(entity);
		removeEntityFromMap(entity);
	}

	/**
	 * Registers the given entity under its primary key, replacing any entity already registered with the same key.
	 * @param entity the entity to be added
	 * @return the entity that was added
	 * @throws PersistenceException
	 */
	@Override
	public <E extends Entity<?, ?>> E merge(E entity) throws PersistenceException {
		checkEntity(entity);
		registerEntity(entity);
		return entity;
	}

	private void checkEntity(Entity<?, ?> entity) throws PersistenceException {
		if (entity == null) {
			throw new PersistenceException("entity is null!!");
		}

		if (entity.primaryKey() == null) {
			throw new PersistenceException("Entity primary key is null!!");
		}

		Class<? extends Entity<?, ?>> entityClass = getEntityClass(entity);

		if (!tablesMap.containsKey(entityClass)) {
			throw new PersistenceException("Unsupported entity class");
		}
	}

	@SuppressWarnings("unchecked")
	protected Class<? extends Entity<?, ?>> getEntityClass(Entity<?, ?> entity) {
		Class<? extends Entity<?, ?>> entityClass = (Class<? extends Entity<?, ?>>) entity.getClass();
		// A proxy class name contains "javassist"; its superclass is the mapped entity class, so
		// both share one table.
		if (entityClass.getSimpleName().contains("javassist")) {
			entityClass = (Class<? extends Entity<?, ?>>) entity.getClass().getSuperclass();
		}
		return entityClass;
	}

	protected String getDatabaseDirectoryName() {
		return dataDirectory + System.getProperty("file.separator") + "database";
	}

	void registerEntity(Entity<?, ?> entity) {
		Class<? extends Entity<?, ?>> entityClass = getEntityClass(entity);
		// Creates the table map if it is missing and loops once more to store into it.
		do {
			@SuppressWarnings("unchecked")
			Map<Object, Entity<?, ?>> tableMap = (Map<Object, Entity<?, ?>>) entitiesMap.get(entityClass);
			if (tableMap != null) {
				Entity<?, ?> previous = tableMap.put(entity.primaryKey(), entity);
				Map<String, ValueExpression<? extends Entity<?, ?>>> indexMap = indexBuilderMap.get(entityClass);
				if (indexMap == null) {
					break;
				}
				for (String indexName : indexMap.keySet()) {
					ValueExpression<Entity<?, ?>> expression = (ValueExpression<Entity<?, ?>>) indexMap.get(indexName);
					// Adds the entity under each registered index; the old index value of a
					// replaced entity is removed first.
					if (previous != null) {
						removeEntityFromIndex(entityClass, indexName, expression.value(previous), entity.primaryKey());
					}
					addEntityToIndex(entityClass, indexName, expression.value(entity), entity.primaryKey());
				}
				break;
			} else {
				entitiesMap.putIfAbsent(entityClass, new ConcurrentHashMap<Object, Entity<?, ?>>());
			}
		} while (true);
	}

	private void addEntityToIndex(Class<? extends Entity<?, ?>> entityClass, String indexName, Object indexKey, Object entityKey) {
		synchronized ($lock) {
			Map<Object, Set<Object>> indexMap = getKeyMap(entityClass, indexName);
			if (indexMap == null) {
				return;
			}
			Set<Object> keyList = indexMap.get(indexKey);
			if (keyList == null) {
				keyList = new HashSet<>();
				indexMap.put(indexKey, keyList);
			}
			keyList.add(entityKey);
		}
	}

	@SuppressWarnings("unchecked")
	private void removeEntityFromMap(Entity<?, ?> entity) {
		Class<? extends Entity<?, ?>> entityClass = getEntityClass(entity);

		Map<Object, ? extends Entity<?, ?>> tableMap = entitiesMap.get(entityClass);
		if (tableMap != null) {
			tableMap.remove(entity.primaryKey());
		}
		Map<String, ValueExpression<? extends Entity<?, ?>>> indexMap = indexBuilderMap.get(entityClass);
		if (indexMap == null) {
			return;
		}
		for (String indexName : indexMap.keySet()) {
			ValueExpression<Entity<?, ?>> expression = (ValueExpression<Entity<?, ?>>) indexMap.get(indexName);
			removeEntityFromIndex(entityClass, indexName, expression.value(entity), entity.primaryKey());
		}
	}

	@SuppressWarnings("unchecked")
	private void removeEntityFromIndex(Class<? extends Entity<?, ?>> entityClass, String indexName, Object indexKey, Object primaryKey) {
		synchronized ($lock) {
			Map<Object, Set<Object>> indexMap = getKeyMap(entityClass, indexName);
			if (indexMap == null) {
				return;
			}
			Set<Object> keyList = indexMap.get(indexKey);
			if (keyList != null) {
				keyList.remove(primaryKey);
				if (keyList.isEmpty()) {
					// An index value with no keys left is removed, so findByIndex returns an empty
					// collection for it.
					indexMap.remove(indexKey);
				}
			}
		}
	}

	/**
	 * Returns a key that is unique for the mapped table of entities of the given class.
	 * 
	 * @param <T> the type of the key to be returned
	 * @param tableClass the class of the entity
	 * @return a key that is unique for the entities of the given type
	 * @throws PersistenceException
	 */
	@Override
	public <T> T nextPrimaryKey(Class<? extends Entity<?, ?>> tableClass) throws PersistenceException {
		if (keyGeneratorsMap.get(tableClass) == null) {
			throw new PersistenceException(String.format("There is no generator for table %1$s", tableClass));
		}
		return (T) keyGeneratorsMap.get(tableClass).nextPK();
	}

	/**
	 * Returns a collection of all entities of the mapped table of the provided entity class.
	 * 
	 * @param entityClass the class of the entities in the table to be handled
	 * @return a collection of all entities of the mapped table of the provided entity class or an empty collection if there is no table of the provided entity class
	 * @throws FinderException
	 */
	@Override
	public <E extends Entity<E, ?>> Collection<E> findAll(Class<E> entityClass) throws FinderException {
		Map<Object, E> tableMap = (Map<Object, E>) entitiesMap.get(entityClass);
		if (tableMap != null) {
			try {
				// Copies the values so callers can iterate while other threads change the table.
				Collection<E> result = new ArrayList<E>(tableMap.values());
				return result;
			} catch (Exception ex) {
				throw new FinderException(ex);
			}
		}
		return new ArrayList<E>();
	}

	/**
	 * Returns the entity with the given primary key from the mapped table of the provided entity class.
	 * 
	 * @param entityClass the class of the entities in the table to be handled
	 * @param primaryKey the primary key of the entity to find
	 * @return the entity with the given primary key (pk) value from the table that is mapped to the provided entity class
	 * @throws FinderException if there is no such an entity
	 */
	@Override
	public <E extends Entity<E, ?>> E find(Class<E> entityClass, Object primaryKey) throws FinderException {
		Map<Object, ? extends Entity<?, ?>> tableMap = entitiesMap.get(entityClass);
		if (tableMap == null) {
			throw new FinderException(String.format("Unable to find entity that matches primary key %1$s", primaryKey.toString()));
		}
		try {
			// Both checks are needed because the table map may also be read by other threads in
			// between.
			if (tableMap.containsKey(primaryKey) && tableMap.get(primaryKey) != null) {
				return (E) tableMap.get(primaryKey);
			}
		} catch (Exception ex) {
			throw new FinderException(ex);
		}
		throw new FinderException(String.format("Unable to find entity that matches primary key %1$s", primaryKey.toString()));
	}

	/**
	 * Searches the table of entities of the provided class for entities that match the provided finder expression.
	 * 
	 * @param entityClass the class of the entity to find
	 * @param expression the finder expression to be applied on the table of entities of the given class
	 * @return a collection of entities that match the provided finder expression or an empty collection if no such entity is found
	 * @throws FinderException
	 */
	@Override
	public <E extends Entity<E, ?>> Collection<E> findEntities(Class<E> entityClass, FinderExpression<E> expression) throws FinderException {
		Collection<E> result = new ArrayList<E>();
		Map<Object, E> tableMap = (Map<Object, E>) entitiesMap.get(entityClass);
		if (tableMap == null) {
			return result;
		}
		try {
			for (E entity : new ArrayList<E>(tableMap.values())) {
				if (expression.acceptEntity(entity)) {
					result.add(entity);
				}
			}
			return result;
		} catch (Exception ex) {
			throw new FinderException(ex);
		}
	}

	private <E extends Entity<E, ?>> void registerIndexExpression(Class<E> entityClass, String indexName, ValueExpression<E> expression) {
		// Raw casts let one map hold expressions for entities of any class.
		Map<String, ValueExpression<?>> entityIndexExpressionMap = (Map<String, ValueExpression<?>>) (Map) indexBuilderMap.get(entityClass);
		if (entityIndexExpressionMap == null) {
			entityIndexExpressionMap = new ConcurrentHashMap<>();
			indexBuilderMap.put(entityClass, (Map) entityIndexExpressionMap);
		}
		entityIndexExpressionMap.put(indexName, expression);
	}

	private <E extends Entity<E, ?>> ValueExpression<E> getIndexExpression(Class<E> entityClass, String indexName) {
		Map<String, ValueExpression<?>> entityIndexExpressionMap = (Map<String, ValueExpression<?>>) (Map) indexBuilderMap.get(entityClass);
		if (entityIndexExpressionMap == null) {
			entityIndexExpressionMap = new ConcurrentHashMap<>();
			indexBuilderMap.put(entityClass, (Map) entityIndexExpressionMap);
		}
		return (ValueExpression<E>) entityIndexExpressionMap.get(indexName);
	}

	/**
	 * Creates a new index for fast retrieval of entities that match the provided index expression.
	 * 
	 * @param indexName the index name
	 * @param expression the index expression to be used while loading the entity to add it in index
	 */
	@Override
	public <E extends Entity<E, ?>> void createIndex(Class<E> entityClass, String indexName, ValueExpression<E> expression) {
		synchronized ($lock) {
			registerIndexExpression(entityClass, indexName, expression);
			Map<Object, Set<Object>> keyMap = getKeyMap(entityClass, indexName);
			// Clears the index before rebuilding, so creating an index again under the same name
			// replaces its contents.
			keyMap.clear();
			Map<Object, E> tableMap = (Map<Object, E>) entitiesMap.get(entityClass);
			if (tableMap == null) {
				return;
			}
			for (E entity : new ArrayList<E>(tableMap.values())) {
				Object key = expression.value(entity);
				Set<Object> keyList = keyMap.get(key);
				if (keyList == null) {
					keyList = new HashSet<>();
					keyMap.put(key, keyList);
				}
				keyList.add(entity.primaryKey());
			}
		}
	}

	private Map<Object, Set<Object>> getKeyMap(Class<? extends Entity<?, ?>> entityClass, String indexName) {
		Map<String, Map<Object, Set<Object>>> entityIndexMap = indexMap.get(entityClass);
		if (entityIndexMap == null) {
			entityIndexMap = new ConcurrentHashMap<>();
			indexMap.put(entityClass, entityIndexMap);
		}
		Map<Object, Set<Object>> keyMap = entityIndexMap.get(indexName);
		if (keyMap == null) {
			// Key maps are plain HashMaps; every change to them happens while holding the lock.
			keyMap = new HashMap<Object, Set<Object>>();
			entityIndexMap.put(indexName, keyMap);
		}
		return keyMap;
	}

	/**
	 * Searches the index with the provided index name and attempts to lookup an entity that is already added in it under the given key.
	 * If no such an entity is found an empty collection is returned.
	 * 
	 * @param indexName the name of the index to be searched for the entities to be returned
	 * @param key the key that should be used to lookup for the entity in the index
	 * @return a collection of entities that match the given key in the given index or an empty collection if no such entity is found
	 * @throws FinderException
	 */
	@Override
	public <E extends Entity<E, ?>> Collection<E> findByIndex(Class<E> entityClass, String indexName, Object key) throws FinderException {
		// Copies the key set under the lock; an unknown index yields an empty result rather than
		// an error.
		Set<Object> keyList;
		synchronized ($lock) {
			Map<Object, Set<Object>> keyMap = getKeyMap(entityClass, indexName);
			keyList = keyMap.get(key);
			if (keyList == null) {
				return new ArrayList<E>();
			}
			keyList = new HashSet<Object>(keyList);
		}
		Collection<E> result = new ArrayList<E>();
		for (Object pk : keyList) {
			// find throws if an indexed key was removed from the table without being removed from
			// the index.
			result.add(find(entityClass, pk));
		}
		return result;
	}
}
