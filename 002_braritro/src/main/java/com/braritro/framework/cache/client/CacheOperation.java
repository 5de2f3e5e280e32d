package com.braritro.framework.cache.client;

import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.GenericsHelper;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.NumberIdDTO;
import com.braritro.framework.client.base.Operation;
import com.braritro.framework.client.cache.CacheException;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.impl.OperationAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Per-DTO-class cache handler; constructing an instance registers it as the handler for T, and
 * clean removes that registration.
 */
public abstract class CacheOperation<T extends NumberIdDTO<KEY>, KEY extends Number> extends OperationAdapter {

	protected Class<T> cacheClass;
	/**
	 * Seconds passed to putCacheObject; -1 stores objects without the time-out policy.
	 */
	protected int keepTimeout;

	/** Invalidates the cached object with the given id.
	 * 
	 * @param object the object which was modified. 
	 * @param id the id of the object which must be invalidated in the cache.
	 */
	public static void modifyObject(NumberIdDTO<?> object, Number id) throws CacheException {
		ClientDTOCache.invalidateCacheObject(id, object.getClass().getName());
	}

	/**
	 * Invalidates the cached objects with the given ids.
	 * 
	 * @param object the object which was modified. 
	 * @param ids the ids of the objects which must be invalidated in the cache.
	 */
	public static void modifyObjects(NumberIdDTO<?> object, Set<Number> ids) throws CacheException {
		// Resolves to the nearest superclass that has a registered handler; a DTO class with none
		// gives null and a NullPointerException here.
		Class<?> type = getCacheClass(object.getClass());
		ClientDTOCache.invalidateCacheObject(ids, type.getName());
	}

	/**
	 * Adds the given object to the client cache.
	 * @param object the object to register
	 * @param id the id of the object
	 */
	public static <T extends NumberIdDTO<KEY>, KEY extends Number> void registerObject(T object, KEY id) throws CacheException {
		Class<T> type = (Class<T>)getCacheClass(object.getClass());
		while(type != null) {
			ClientDTOCache.putCacheObject(id, type, object, getCacheOperation(type).keepTimeout);
			type = (Class<T>)getCacheClass(type.getSuperclass());
		}
	}

	/**
	 * Adds the given key to the client cache key set.
	 * @param cacheClass the class for which you want to register the id.
	 * @param id the id to register
	 */
	public static <T extends NumberIdDTO<KEY>, KEY extends Number> void registerObject(Class<T> cacheClass, KEY id) throws CacheException {
		// Adds only the key, not the object, to the key set of the class and each registered
		// ancestor.
		while (cacheClass != null) {
			ClientDTOCache.addKeyToKeySet(cacheClass, id);
			cacheClass = (Class<T>)getCacheClass(cacheClass.getSuperclass());
		}
	}

	public static void removeObject(NumberIdDTO<?> object, Number id) throws CacheException {
		// Null type, when no handler is registered, ends the removal inside ClientDTOCache.
		Class<?> type = getCacheClass(object.getClass());
		ClientDTOCache.removeCacheObject(id, type);
	}

	private static final Map<Class<?>, CacheOperation<?, ?>> cacheOperations = new HashMap<>();

	/**
	 * Walks up from the given class to the first class with a registered handler; returns null
	 * when none is found or the input is null.
	 */
	private static Class<?> getCacheClass(Class<?> cacheClass) {
		while (cacheClass != null) {
			// Locked per step so a handler registered or cleaned concurrently does not corrupt the
			// map.
			synchronized (cacheOperations) {
				if (cacheOperations.get(cacheClass) != null) {
					return cacheClass;
				}
				else {
					cacheClass = cacheClass.getSuperclass();
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends NumberIdDTO<KEY>, KEY extends Number> CacheOperation<T, KEY> getCacheOperation(Class<T> cacheClass) {
		synchronized (cacheOperations) {
			return (CacheOperation<T, KEY>)cacheOperations.get(getCacheClass(cacheClass));
		}
	}

	/**
	 * True only when a handler exists for the class and the session manager also has its operation
	 * registered under the handler's class name.
	 */
	protected static <T extends NumberIdDTO<KEY>, KEY extends Number> boolean initialized(Class<T> cacheClass) {
		if (getCacheOperation(cacheClass)!= null) {
			String operationName = getCacheOperation(cacheClass).getClass().getName(); 
			Operation operation = ClientApplication.sessionManager().getRegisterOperation(operationName);
			return operation != null;	
		} 
		return false;
	}

	private final Set<KEY> keysForUpdate = new HashSet<>();

	/**
	 * Default timeout -1 means cached objects never expire by time.
	 */
	protected CacheOperation() {
		this(-1);
	}

	@SuppressWarnings("unchecked")
	protected CacheOperation(int keepTimeout) {
		// T is read from the subclass's generic declaration; a raw or unresolvable subclass cannot
		// be registered and fails here.
		Class<T> type = (Class<T>)GenericsHelper.getGenericsTypeForClass(getClass(), CacheOperation.class, 0);
		if (type == null) {
			throw new RuntimeException(getClass().getName());
		}
		synchronized (cacheOperations) {
			// A later handler for the same type replaces the earlier one.
			cacheOperations.put(type, this);
		}
		cacheClass = type;
		this.keepTimeout = keepTimeout;
	}

	public void checkForModifications() {
		checkForModifications(new HashSet<KEY>());
	}

	public void checkForModifications(KEY ignoreKey) throws DTOFindException {
		Set<KEY> toIgnore = new HashSet<>();
		toIgnore.add(ignoreKey);
		checkForModifications(toIgnore);
	}

	/**
	 * Update all objects for which markForUpdate was called.
	 * The parameter can specify a set of primary keys for which no updateForPk will be called.
	 * @param toIgnore a set of primary keys for which no updateForPk should be called.
	 */
	public void checkForModifications(Set<KEY> toIgnore) {
		// Holding the lock during updateForPk keeps new marks from arriving mid-loop; all keys,
		// ignored ones included, are cleared afterwards.
		synchronized (keysForUpdate) {
			for (KEY pk : keysForUpdate) {
				if (!toIgnore.contains(pk)) {
					updateForPk(pk);
				}
			}
			keysForUpdate.clear();
		}
	}

	@Override
	public void clean() {
		synchronized (keysForUpdate) {
			keysForUpdate.clear();
		}
		synchronized (cacheOperations) {
			// After clean this handler is unregistered and getByPK has no class to load.
			cacheOperations.remove(cacheClass);
		}
		cacheClass = null;
	}

	@Override
	protected final Object execute(Object parameter) throws Exception {
		return null;
	}

	@SneakyThrows
	@SuppressWarnings("unchecked")
	public T getByPK(KEY pk) {
		try {
			// A null key gives null without asking the loader.
			if (pk == null) {
				return null;
			}
			return (T)DTOLoaderBase.getLoader().findByPrimaryKey(cacheClass, pk);
		}
		catch (DTOFindException ex) {
			throw ex;
		}
	}

	protected Class<?> getCacheClass() {
		return cacheClass;
	}

	/**
	 * mark the item identified by the given key for updates when checkForModifications is called.
	 * @param pk the primary key of the item for which updates must be checked.
	 */
	protected void markForUpdate(KEY pk) {
		synchronized (keysForUpdate) {
			keysForUpdate.add(pk);
		}
	}

	protected abstract void updateForPk(KEY pk);
}
