/*
 * Keeps one operation per DTO class in a static registry and uses it to send cache writes and
 * invalidations to ClientDTOCache. The constructor fills the registry from the concrete subclass's
 * first generic type argument. The static helpers find the registered class for an object by
 * walking up its superclasses. Each instance collects primary keys passed to markForUpdate;
 * checkForModifications hands the keys that are not ignored to the subclass's updateForPk and then
 * empties the set. clean takes the instance out of the registry, so lookups for its class no
 * longer find it.
 */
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

public abstract class CacheOperation<T extends NumberIdDTO<KEY>, KEY extends Number> extends OperationAdapter {

	/**
	 * Invalidates under the name of the object's own runtime class.
	 */
	public static void modifyObject(NumberIdDTO<?> object, Number primaryKey) throws CacheException {
		ClientDTOCache.invalidateCacheObject(primaryKey, object.getClass().getName());
	}

	/**
	 * Resolves the nearest registered class first; if no class in the hierarchy is registered,
	 * type is null and type.getName() throws NullPointerException.
	 */
	public static void modifyObjects(NumberIdDTO<?> object, Set<Number> primaryKey) throws CacheException {
		Class<?> type = getCacheClass(object.getClass());
		ClientDTOCache.invalidateCacheObject(primaryKey, type.getName());
	}

	/**
	 * Stores the object once for each registered class from its runtime class upward, each with
	 * that class's keepTimeout; for B extends A with both registered, it stores under B and then
	 * under A. The loop stops when no registered ancestor is left.
	 */
	public static <T extends NumberIdDTO<KEY>, KEY extends Number> void registerObject(T object, KEY primaryKey) throws CacheException {
		Class<T> type = (Class<T>)getCacheClass(object.getClass());
		while (type != null) {
			ClientDTOCache.putCacheObject(primaryKey, type, object, getCacheOperation(type).keepTimeout);
			type = (Class<T>)getCacheClass(type.getSuperclass());
		}
	}

	/**
	 * Records only the key in each registered class's key set, without storing a value.
	 */
	public static <T extends NumberIdDTO<KEY>, KEY extends Number> void registerObject(Class<T> type, KEY primaryKey) throws CacheException {
		while (type != null) {
			ClientDTOCache.addKeyToKeySet(type, primaryKey);
			type = (Class<T>)getCacheClass(type.getSuperclass());
		}
	}

	public static void removeObject(NumberIdDTO<?> object, Number primaryKey) throws CacheException {
		Class<?> type = getCacheClass(object.getClass());
		ClientDTOCache.removeCacheObject(primaryKey, type);
	}

	protected Class<T> cacheClass;
	protected int keepTimeout;
	/**
	 * Keys queued by markForUpdate; every access synchronizes on this set.
	 */
	private final Set<KEY> keysForUpdate = new HashSet<KEY>();

	/**
	 * Maps a DTO class to its operation; every access synchronizes on the map itself.
	 */
	private final static Map<Class<?>, CacheOperation<?,?>> cacheOperations = new HashMap<Class<?>, CacheOperation<?,?>>();

	@SuppressWarnings("unchecked")
	private static Class<?> getCacheClass(Class<?> cacheClass) {
		while (cacheClass != null) {
			synchronized (cacheOperations) {
				if (cacheOperations.get(cacheClass) != null) {
					return cacheClass;
				}
			}
			cacheClass = cacheClass.getSuperclass();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends NumberIdDTO<KEY>, KEY extends Number> CacheOperation<T, KEY> getCacheOperation(Class<T> cacheClass) {
		synchronized (cacheOperations) {
			return (CacheOperation<T, KEY>) cacheOperations.get(getCacheClass(cacheClass));
		}
	}

	/**
	 * True only if an operation is registered for the class and the session manager also holds an
	 * operation under that operation's class name.
	 */
	protected static <T extends NumberIdDTO<KEY>, KEY extends Number> boolean initialized(Class<T> cacheClass) {
		if (getCacheOperation(cacheClass) != null) {
			Operation cacheOperation = ClientApplication.getSessionManager().getRegisterOperation(getCacheOperation(cacheClass).getClass().getName());
			return cacheOperation != null;
		}
		return false;
	}

	/**
	 * A timeout of -1 makes the stored entries non-expiring.
	 */
	protected CacheOperation() {
		this(-1);
	}

	@SuppressWarnings("unchecked")
	protected CacheOperation(int timeOut) {
		Class<T> cacheClass = (Class<T>) GenericsHelper.getGenericsClassType(getClass(), 0);
		if (cacheClass != null)	{
			synchronized (cacheOperations) {
				cacheOperations.put(cacheClass, this);
			}
			this.cacheClass = cacheClass;
			this.keepTimeout = timeOut;
		} else {
			throw new RuntimeException(getClass().getName());
		}
	}

	protected void markForUpdate(KEY primaryKey) {
		synchronized (keysForUpdate) {
			keysForUpdate.add(primaryKey);
		}
	}

	public void checkForModifications() throws DTOFindException {
		checkForModifications(new HashSet<KEY>());
	}

	public void checkForModifications(KEY primaryKey1) throws DTOFindException {
		Set<KEY> toIgnore = new HashSet<KEY>();
		toIgnore.add(primaryKey1);
		checkForModifications(toIgnore);
	}

	/**
	 * Holds the keysForUpdate lock across all the updateForPk calls, so markForUpdate on other
	 * threads waits until the pass ends; ignored keys are cleared as well.
	 */
	public void checkForModifications(Set<KEY> toIgnore) throws DTOFindException {
		synchronized (keysForUpdate) {
			for (KEY primaryKey : keysForUpdate) {
				if (!toIgnore.contains(primaryKey)) {
					updateForPk(primaryKey);
				}
			}
			keysForUpdate.clear();
		}
	}

	protected abstract void updateForPk(KEY primaryKey) throws DTOFindException;

	@Override
	protected final Object doOperation(Object parameter) throws Exception {
		return null;
	}

	@Override
	public void clean() {
		synchronized (keysForUpdate) {
			keysForUpdate.clear();
		}
		synchronized (cacheOperations) {
			cacheOperations.remove(cacheClass);
		}
		cacheClass = null;
	}


	protected Class<?> getCacheClass() {
		return cacheClass;
	}


	@SuppressWarnings("unchecked")
	public T getByPK(KEY id) throws DTOFindException {
		if (id != null) {
			return (T) DTOLoaderBase.getLoader().findByPrimaryKey(cacheClass, id);
		} else {
			return null;
		}
	}
}
