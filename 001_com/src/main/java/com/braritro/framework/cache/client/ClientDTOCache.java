/*
 * Stores DTO values and per-class key sets in the session manager's cache, with a per-thread lock
 * that defers writes. Values go into a region named after a class's topmost ancestor below the
 * four base DTO types; key sets go into the KEY_SETS region, keyed by the Class object. While a
 * thread holds the lock, put, invalidate and remove calls queue CacheActions in a thread-local
 * list instead of acting. The unlock that brings the count back to zero either performs the queue
 * in order or discards it. Listeners hear of invalidations before and after the change, and of
 * removals before it.
 */
package com.braritro.framework.cache.client;

import com.braritro.framework.client.base.BaseDTO;
import com.braritro.framework.client.base.ClientApplication;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.base.LongIdDTO;
import com.braritro.framework.client.base.NumberIdDTO;
import com.braritro.framework.client.base.SessionManager;
import com.braritro.framework.client.cache.CacheException;
import com.braritro.framework.client.history.HistoryDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gestiona la caché de objetos DTO indexados por sus claves primarias.
 *
 * Ademas proporciona el acceso a traves de lock, unlock.
 * */
public class ClientDTOCache {

	/**
	 * Every access synchronizes on the set.
	 */
	private final static Set<DTOCacheListener<?>> listeners = new HashSet<DTOCacheListener<?>>();

	public static final String KEY_SETS = "KEY_SETS";

	/**
	 * Nesting depth of lock() for the current thread, starting at 0.
	 */
	private static ThreadLocal<Integer> cacheLock = new ThreadLocal<Integer>() {
		@Override protected Integer initialValue() {
			return 0;
		}
	};

	/**
	 * Each lock needs a matching unlock; after two locks and one unlock the count is 1 and calls
	 * are still queued.
	 */
	public static void lock() {
	    cacheLock.set(cacheLock.get() + 1);
	}

	/**
	 * Decrements the count but never below zero. Once the count is zero it runs the queued actions
	 * if flush is true, and always empties the queue. An unlock without a lock therefore also
	 * flushes or drops whatever is queued.
	 */
	public static void unlock(boolean flush) throws CacheException {
	    if (isLocked()) {
		cacheLock.set(cacheLock.get() - 1);
	    }
	    if (!isLocked()) {
		List<CacheAction<?>> actions = cacheActions.get();
		try {
		    if (flush) {
			for (CacheAction<?> action : actions) {
			    // By now the count is zero, so each action does its work directly and does not
			    // queue itself again. If one throws, the later actions are skipped and the queue
			    // is still cleared.
			    action.perform();
			}
		    }
		} finally {
		    actions.clear();
		}
	    }
	}

	/**
	 * Per-thread queue of deferred calls, kept in call order.
	 */
	private static ThreadLocal<List<CacheAction<?>>> cacheActions = new ThreadLocal<List<CacheAction<?>>>() {
	    @Override
	    protected List<CacheAction<?>> initialValue() {
		return new ArrayList<CacheAction<?>>();
	    }
	};

	/**
	 * A deferred cache call holding its key and class; perform repeats the original call.
	 */
	abstract static class CacheAction<K> {
	    K key;
	    Class<?> type;
	    CacheAction(K key, Class<?> type) {
		this.key = key;
		this.type = type;
	    }
	    abstract void perform() throws CacheException;
	}


	private static boolean isLocked() {
	    return cacheLock.get() != 0;
	}

	/**
	 * Base types at which the hierarchy walk in getDtoCacheName stops.
	 */
	private static final Set<String> finalClasses = new HashSet<String>();

	static {
		finalClasses.add(BaseDTO.class.getName());
		finalClasses.add(HistoryDTO.class.getName());
		finalClasses.add(IntegerIdDTO.class.getName());
		finalClasses.add(LongIdDTO.class.getName());
	}

	/**
	 * Returns the last class seen before a base type. For C extends B extends IntegerIdDTO it goes
	 * C, then B, then stops and gives "B", so subclasses share their ancestor's region. It returns
	 * null if dtoType is null or is itself a base type.
	 */
	private static String getDtoCacheName(Class<?> dtoType) {
		String result = null;
		while (dtoType != null && !finalClasses.contains(dtoType.getName())) {
			result = dtoType.getName();
			dtoType = dtoType.getSuperclass();
		}
		return result;
	}

	public static <T> T getCacheInstance(Object primaryKey, Class<T> dtoType) throws CacheException {
		return ClientApplication.getSessionManager().getCacheValue(getDtoCacheName(dtoType), primaryKey);
	}

	/**
	 * Uses only the key set stored for exactly clearType, because key sets are keyed by Class and
	 * not by the region name.
	 */
	public static void clearCacheObjects(Class<?> clearType) throws CacheException {
		String cacheName = getDtoCacheName(clearType);
		@SuppressWarnings("unchecked")
		Set<Number> cacheKeys = (Set<Number>) ClientApplication.getSessionManager().getCacheValue(KEY_SETS, clearType);
		if (cacheKeys != null && !cacheKeys.isEmpty()) {
			invalidateCacheObject(cacheKeys, cacheName);
		}
	}

	/**
	 * When unlocked, listeners get the cached instance's runtime class, or the given class if
	 * nothing is cached, before and after the change. A cached value is removed; otherwise the key
	 * is added to the key set. An unknown class name prints a stack trace and changes nothing.
	 */
	public static <PK extends Number> void invalidateCacheObject(final PK primaryKey, final String className) throws CacheException {
		try {
			final Class<?> type = Class.forName(className);
			if (isLocked()) {
				cacheActions.get().add (new CacheAction<PK>(primaryKey, type) {
					@Override
					void perform() throws CacheException {
						invalidateCacheObject(key, className);
					}
				});
			} else {
				Object instance = getCacheInstance(primaryKey, type);
				Class<?> instanceType = getInstanceClass(instance, type);
				fireObjectModified(instanceType, primaryKey, true);
				if (instance != null) {
					// Removes under getDtoCacheName of the given class, where the value is stored.
					ClientApplication.getSessionManager().removeCacheValue(getDtoCacheName(type), primaryKey);
				} else {
					addKeyToKeySet(type, primaryKey);
				}
				fireObjectModified(instanceType, primaryKey, false);
			}
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Groups keys by the runtime class of their cached instance and notifies listeners once per
	 * group. Keys 1 and 2 cached as B and key 3 not cached give {B: [1, 2], type: [3]}.
	 */
	public static <K extends Number> void invalidateCacheObject(final Collection<K> keys, final String className) throws CacheException {
		try {
			final Class<?> type = Class.forName(className);
			if (isLocked()) {
				cacheActions.get().add(new CacheAction<Collection<K>>(keys, type) {
					@Override
					void perform() throws CacheException {
						invalidateCacheObject(key, className);
					}
				});
			} else {
				Map<Class<?>, List<K>> keyMap = getCacheItemsMap(keys, type);
				SessionManager sessionManager = ClientApplication.getSessionManager();
				for (Class<?> instanceType : keyMap.keySet()) {
					List<K> keyList = keyMap.get(instanceType);
					fireObjectsModified(instanceType, keyList, true);
					for (Object primaryKey : keyList) {
						Object object = getCacheInstance(primaryKey, type);
						if (object != null) {
							sessionManager.removeCacheValue(getDtoCacheName(type), primaryKey);
						} else {
							addKeyToKeySet(type, primaryKey);
						}
					}
					fireObjectsModified(instanceType, keyList, false);
				}
			}
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Prefers the cached instance's runtime class and falls back to the requested class.
	 */
	private static Class<?> getInstanceClass(Object instance, Class<?> type)
			throws ClassNotFoundException {
		Class<?> instanceType;
		if (instance != null) {
			instanceType = instance.getClass();
		} else {
			instanceType = type;
		}
		return instanceType;
	}

	public static void putCacheObject(final Object primaryKey, final Class<?> type, final Object value) throws CacheException {
		putCacheObject(primaryKey, type, value, 60);
	}

	/**
	 * Deferred put; perform does nothing if the key or the type is null.
	 */
	static class PutCacheAction extends CacheAction<Object> {
	    Object value;
	    int timeOut;
	    PutCacheAction(Object key, Class<?> type, Object value, int timeOut) {
		super(key, type);
		this.timeOut = timeOut;
		this.value = value;
	    }
	    @Override void perform() throws CacheException {
		if (key != null && type != null) {
			putCacheObject(key, type, value, timeOut);
		}
	    }
	}

	/**
	 * While locked, only queues a PutCacheAction, so the value is not visible until unlock(true).
	 * When unlocked, it stores the value and records the key in the key set for the exact class
	 * given.
	 */
	public static void putCacheObject(final Object primaryKey, final Class<?> type, final Object value, int timeOut) throws CacheException {
		if (isLocked()) {
			cacheActions.get().add(new PutCacheAction(primaryKey, type, value, timeOut));
		} else {
			// a timeout of -1 keeps the value without expiration
			int cachePolicy = 2;
			if (timeOut == -1) {
				cachePolicy = 0;
			}
			SessionManager sessionManager = ClientApplication.getSessionManager();
			sessionManager.putCacheValue(getDtoCacheName(type), primaryKey, value, cachePolicy, timeOut);
			addKeyToKeySet(type, primaryKey);
		}
	}

	/**
	 * objectRemoved fires before the value is dropped, even when nothing was cached, and the key
	 * leaves the key set either way.
	 */
	public static <K extends Number> void removeCacheObject(final K primaryKey, final Class<?> type) throws CacheException {
		try {
			if (isLocked()) {
				cacheActions.get().add(new CacheAction<K>(primaryKey, type) {
					@Override void perform() throws CacheException {
						removeCacheObject(primaryKey, this.type);
					}
				});
			} else {
				Object object = getCacheInstance(primaryKey, type);
				Class<?> objectClass = getInstanceClass(object, type);
				fireObjectRemoved(objectClass, primaryKey);
				if (object != null) {
					ClientApplication.getSessionManager().removeCacheValue(getDtoCacheName(type), primaryKey);
				}
				removeKeyFromKeySet(type, primaryKey);
			}
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Groups keys as getCacheItemsMap does and fires one objectsRemoved per group before removing
	 * its keys.
	 */
	public static <K extends Number> void removeCacheObject(final Collection<K> keys, final Class<?> type) throws CacheException {
		try {
			if (isLocked()) {
				cacheActions.get().add(new CacheAction<Collection<K>>(keys, type) {
					@Override
					void perform() throws CacheException {
						removeCacheObject(key, this.type);
					}
				});
			} else {
				Map<Class<?>, List<K>> keyMap = getCacheItemsMap(keys, type);
				SessionManager sessionManager = ClientApplication.getSessionManager();
				for (Class<?> objectClass : keyMap.keySet()) {
					List<K> keyList = keyMap.get(objectClass);
					fireObjectsRemoved(objectClass, keyList);
					for (K primaryKey : keyList) {
						Object object = getCacheInstance(primaryKey, type);
						if (object != null) {
							sessionManager.removeCacheValue(getDtoCacheName(type), primaryKey);
						}
						removeKeyFromKeySet(type, primaryKey);
					}
				}
			}
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each key is looked up here, and the callers look it up again while processing.
	 */
	private static <K extends Number> Map<Class<?>, List<K>> getCacheItemsMap(Collection<K> keys, Class<?> type) throws CacheException, ClassNotFoundException {
		Map<Class<?>, List<K>> keyMap = new HashMap<Class<?>, List<K>>();
		for (K primaryKey : keys) {
			Object object = getCacheInstance(primaryKey, type);
			Class<?> objectClass = getInstanceClass(object, type);
			List<K> keyList = keyMap.get(objectClass);
			if (keyList == null) {
				keyList = new ArrayList<K>();
				keyMap.put(objectClass, keyList);
			}
			keyList.add(primaryKey);
		}
		return keyMap;
	}

	@SuppressWarnings("unchecked")
	public static <T extends NumberIdDTO<KEY>, KEY extends Number> Set<KEY> getCacheKeySetForType(Class<?> type) throws CacheException {
		synchronized (type) {
			Set<KEY> keySet = (Set<KEY>) ClientApplication.getSessionManager().getCacheValue(KEY_SETS, type);
			if (keySet == null) {
				keySet = new HashSet<KEY>();
			}
			return keySet;
		}
	}

	@SuppressWarnings("unchecked")
	public static void addKeyToKeySet(Class<?> type, Object primaryKey) throws CacheException {
		synchronized (type) {
			SessionManager sessionManager = ClientApplication.getSessionManager();
			Set<Object> keySet = (Set<Object>) sessionManager.getCacheValue(KEY_SETS, type);
			if (keySet == null) {
				keySet = new HashSet<Object>();
			}
			keySet.add(primaryKey);
			sessionManager.putCacheValue(KEY_SETS, type, keySet, 0, 0);
		}
	}

	@SuppressWarnings("unchecked")
	public static void removeKeyFromKeySet(Class<?> type, Object primaryKey) throws CacheException {
		synchronized (type) {
			SessionManager sessionManager = ClientApplication.getSessionManager();
			Set<Object> keySet = (Set<Object>) sessionManager.getCacheValue(KEY_SETS, type);
			if (keySet != null) {
				keySet.remove(primaryKey);
				sessionManager.putCacheValue(KEY_SETS, type, keySet, 0, 0);
			}
		}
	}

	public static void addDtoCacheListener(DTOCacheListener<?> listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public static void removeDtoCacheListener(DTOCacheListener<?> listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * beforeModify is true before the cache changes and false after.
	 */
	private static <PK extends Number> void fireObjectModified(Class<?> type, PK primaryKey, boolean beforeModify) {
		for (@SuppressWarnings("rawtypes") DTOCacheListener dtoCacheListener : duplicateListeners()) {
			dtoCacheListener.objectModified(type, primaryKey, beforeModify);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List<DTOCacheListener> duplicateListeners() {
		synchronized (listeners) {
			return new ArrayList(listeners);
		}
	}

	private static <PK extends Number> void fireObjectsModified(Class<?> type, Collection<PK> primaryKeys, boolean beforeModify) {
		for (@SuppressWarnings("rawtypes") DTOCacheListener dtoCacheListener : duplicateListeners()) {
			dtoCacheListener.objectsModified(type, primaryKeys, beforeModify);
		}
	}

	private static <PK extends Number> void fireObjectRemoved(Class<?> type, PK primaryKey) {
		for (@SuppressWarnings("rawtypes") DTOCacheListener dtoCacheListener : duplicateListeners()) {
			dtoCacheListener.objectRemoved(type, primaryKey);
		}
	}

	private static <PK extends Number> void fireObjectsRemoved(Class<?> type, Collection<PK> primaryKeys) {
		for (@SuppressWarnings("rawtypes") DTOCacheListener dtoCacheListener : duplicateListeners()) {
			dtoCacheListener.objectsRemoved(type, primaryKeys);
		}
	}
}
