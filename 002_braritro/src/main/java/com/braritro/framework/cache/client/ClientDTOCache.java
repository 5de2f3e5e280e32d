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
 * Static front end to the session cache: one cache per DTO hierarchy plus per-class key sets, with
 * thread-local batching while locked.
 */
public class ClientDTOCache {
	private static final Set<DTOCacheListener<?>> listeners = new HashSet<>();

	public static final String KEY_SETS = "KEY_SETS";

	/**
	 * Lock depth per thread, so nested lock calls need matching unlocks.
	 */
	private static ThreadLocal<Integer> cacheLock = new ThreadLocal<Integer>() {

		@Override
		protected Integer initialValue() {
			return 0;
		}

	};

	/** locks the cache. No operations on the cache are executed any more. A lock has to be followed by a corresponding <code>unlock()</code>.
	 * The operations are collected and will be executed as soon as the cache is unlocked.
	 */
	public static void lock() {
		cacheLock.set(cacheLock.get() + 1);
	}

	/** Unlocks the cache. When the last lock is released, the collected actions are executed if <code>success</code> is true,
	 * otherwise they are discarded.
	 * @throws CacheException if a collected action fails.
	 */
	public static void unlock(boolean success) throws CacheException {
		// Extra unlocks do not drive the depth below zero, so an unbalanced unlock still flushes
		// or discards the queue.
		if (isLocked()) {
			cacheLock.set(cacheLock.get() - 1);
		}
		if (!isLocked()) {
			List<CacheAction<?>> actions = cacheActions.get();
			try {
				if (success) {
					// Queued actions run in call order; if one throws, the rest are skipped and the
					// queue is still cleared.
					for (CacheAction<?> action : actions) {
						action.perform();
					}
				}
			}
			finally {
				actions.clear();
			}
		}
	}

	/**
	 * Each thread queues its own actions; they never run on another thread.
	 */
	private static ThreadLocal<List<CacheAction<?>>> cacheActions = new ThreadLocal<List<CacheAction<?>>>() {

		@Override
		protected List<CacheAction<?>> initialValue() {
			return new ArrayList<>();
		}

	};

	static abstract class CacheAction<K> {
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
	 * Framework base DTO classes that end the superclass walk in getDtoCacheName.
	 */
	private static final Set<String> finalClasses = new HashSet<>();

	static {
		finalClasses.add(BaseDTO.class.getName());
		finalClasses.add(HistoryDTO.class.getName());
		finalClasses.add(IntegerIdDTO.class.getName());
		finalClasses.add(LongIdDTO.class.getName());
	}

	/**
	 * Gives the name of the topmost superclass below the framework base classes, so all subclasses
	 * share one cache. Returns null for a base class itself or null input.
	 */
	private static String getDtoCacheName(Class<?> type) {
		String result = null;
		while (type != null && !finalClasses.contains(type.getName())) {
			result = type.getName();
			type = type.getSuperclass();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getCacheInstance(Object key, Class<T> type) throws CacheException {
		return (T)ClientApplication.sessionManager().getCacheValue(getDtoCacheName(type), key);
	}

	/**
	 * Clears the client cache for the class specified by the parameter.
	 */
	@SuppressWarnings("unchecked")
	public static void clearCacheObjects(Class<?> clearType) throws CacheException {
		String cacheName = getDtoCacheName(clearType);
		// Key sets are indexed by the exact class, not by the hierarchy cache name.
		Set<Number> cacheKeys = (Set<Number>)ClientApplication.sessionManager().getCacheValue(KEY_SETS, clearType);
		if (cacheKeys != null && !cacheKeys.isEmpty()) {
			invalidateCacheObject(cacheKeys, cacheName);
		}
	}

	/**
	 * Invalidates the cached object for the given key.
	 * The cache used is the one named after the topmost superclass of the class identified by className
	 * that is not one of the framework base DTO classes.
	 */
	@SuppressWarnings("unchecked")
	public static <PK extends Number> void invalidateCacheObject(PK key, final String className) throws CacheException {
		try {
			// An unknown class name prints the stack trace and changes nothing.
			Class<?> type = Class.forName(className);

			if (isLocked()) {
				// The class name is captured and resolved again when the queued action runs.
				cacheActions.get().add(new CacheAction<PK>(key, type) {

					@Override
					void perform() throws CacheException {
						invalidateCacheObject((PK)key, className);
					}
				});
			}
			else {
				Object instance = getCacheInstance(key, type);
				Class<?> instanceType = getInstanceClass(instance, type);

				// Listeners are called before and after the change, with the cached object's
				// actual class when present.
				fireObjectModified(instanceType, key, true);
				if (instance != null) {
					ClientApplication.sessionManager().removeCacheValue(getDtoCacheName(type), key);
				}
				else {
					// A key not in the cache is still recorded, so clearCacheObjects for the type
					// reaches it later.
					addKeyToKeySet(type, key);
				}
				fireObjectModified(instanceType, key, false);
			}
		}
		catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/** @see #invalidateCacheObject(Number, String) */
	@SuppressWarnings("unchecked")
	public static <K extends Number> void invalidateCacheObject(Collection<K> keys, final String className) throws CacheException {
		try {
			Class<?> type = Class.forName(className);

			if (isLocked()) {
				cacheActions.get().add(new CacheAction<Collection<K>>(keys, type) {

					@Override
					void perform() throws CacheException {
						invalidateCacheObject((Collection<K>)key, className);
					}
				});
			}
			else {
				// Keys are grouped by the runtime class of their cached object so each listener
				// call reports one class.
				Map<Class<?>, List<K>> keyMap = getCacheItemsMap(keys, type);
				SessionManager sessionManager = ClientApplication.sessionManager();

				for (Class<?> instanceType : keyMap.keySet()) {
					List<K> keyList = keyMap.get(instanceType);
					fireObjectsModified(instanceType, keyList, true);
					for (Object key : keyList) {
						Object object = getCacheInstance(key, type);
						if (object != null) {
							sessionManager.removeCacheValue(getDtoCacheName(type), key);
						}
						else {
							addKeyToKeySet(type, key);
						}
					}
					fireObjectsModified(instanceType, keyList, false);
				}
			}
		}
		catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	private static Class<?> getInstanceClass(Object instance, Class<?> type) throws ClassNotFoundException {
		Class<?> instanceType;
		if (instance != null) {
			instanceType = instance.getClass();
		}
		else {
			instanceType = type;
		}
		return instanceType;
	}

	/** @see #putCacheObject(Object, Class, Object, int) */
	public static void putCacheObject(Object key, Class<?> type, Object value) throws CacheException {
		// Default timeout of 60 with time-out policy 2.
		putCacheObject(key, type, value, 60);
	}

	static class PutCacheAction extends CacheAction<Object> {
		Object value;
		int timeOut;

		PutCacheAction(Object key, Class<?> type, Object value, int timeOut) {
			super(key, type);
			this.timeOut = timeOut;
			this.value = value;
		}

		@Override
		void perform() throws CacheException {
			// A queued put with a null key or type is dropped silently.
			if (key != null && type != null) {
				putCacheObject(key, type, value, timeOut);
			}
		}

	}

	/**
	 * Puts the given object on to the cache.
	 * @param key the key used to retrieve the cache value.
	 * @param type the class to which the cached object must be added. The object is added to the key set for the given class.
	 * @param value the value to cache.
	 * @param timeOut the time out for keeping the object in the cache.
	 * 			  a value of <code>-1</code> stores the object without the time-out cache policy.
	 * @throws CacheException if the object could not be cached.
	 */
	public static void putCacheObject(Object key, Class<?> type, Object value, int timeOut) throws CacheException {
		if (isLocked()) {
			cacheActions.get().add(new PutCacheAction(key, type, value, timeOut));
		}
		else {
			// cache policy 2 uses the time out, policy 0 does not
			int cachePolicy = 2;
			// Only exactly -1 selects policy 0; other values, including 0, use policy 2 with that
			// timeout.
			if (timeOut == -1) {
				cachePolicy = 0;
			}
			SessionManager sessionManager = ClientApplication.sessionManager();
			sessionManager.putCacheValue(getDtoCacheName(type), key, value, cachePolicy, timeOut);
			addKeyToKeySet(type, key);
		}
	}

	@SuppressWarnings("unchecked")
	public static <K extends Number> void removeCacheObject(K key, Class<?> type) throws CacheException {
		try {
			if (isLocked()) {
				cacheActions.get().add(new CacheAction<K>(key, type) {

					@Override
					void perform() throws CacheException {
						removeCacheObject((K)key, type);
					}
				});
			}
			else {
				Object object = getCacheInstance(key, type);
				Class<?> objectClass = getInstanceClass(object, type);
				fireObjectRemoved(objectClass, key);
				if (object != null) {
					ClientApplication.sessionManager().removeCacheValue(getDtoCacheName(type), key);
				}
				// The key leaves the key set even when no object was cached for it.
				removeKeyFromKeySet(type, key);
			}
		}
		catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public static <K extends Number> void removeCacheObject(Collection<K> keys, Class<?> type) throws CacheException {
		try {
			if (isLocked()) {
				cacheActions.get().add(new CacheAction<Collection<K>>(keys, type) {

					@Override
					void perform() throws CacheException {
						removeCacheObject((Collection<K>)key, type);
					}
				});
			}
			else {
				Map<Class<?>, List<K>> keyMap = getCacheItemsMap(keys, type);
				SessionManager sessionManager = ClientApplication.sessionManager();

				for (Class<?> objectClass : keyMap.keySet()) {
					List<K> keyList = keyMap.get(objectClass);
					fireObjectsRemoved(objectClass, keyList);
					for (K key : keyList) {
						Object object = getCacheInstance(key, type);
						if (object != null) {
							sessionManager.removeCacheValue(getDtoCacheName(type), key);
						}
						removeKeyFromKeySet(type, key);
					}
				}
			}
		}
		catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private static <K extends Number> Map<Class<?>, List<K>> getCacheItemsMap(Collection<K> keys, Class<?> type) throws CacheException,
			ClassNotFoundException {
		Map<Class<?>, List<K>> keyMap = new HashMap<>();
		for (K key : keys) {
			Object object = getCacheInstance(key, type);
			Class<?> objectClass = getInstanceClass(object, type);

			List<K> keyList = keyMap.get(objectClass);
			if (keyList == null) {
				keyList = new ArrayList<>();
				keyMap.put(objectClass, keyList);
			}
			keyList.add(key);
		}
		return keyMap;
	}

	@SuppressWarnings("unchecked")
	public static <T extends NumberIdDTO<KEY>, KEY extends Number> Set<KEY> getCacheKeySetForType(Class<?> type) throws CacheException {
		// Locks the Class object so reading and rewriting a key set for a type happens as one step
		// in this JVM.
		synchronized (type) {
			Set<KEY> keySet = (Set<KEY>)ClientApplication.sessionManager().getCacheValue(KEY_SETS, type);
			if (keySet == null) {
				// A missing set gives a new empty set that is not stored, so adding to it does not
				// reach the cache.
				keySet = new HashSet<>();
			}
			return keySet;
		}
	}

	public static void addKeyToKeySet(Class<?> type, Object key) throws CacheException {
		synchronized (type) {
			SessionManager sessionManager = ClientApplication.sessionManager();
			@SuppressWarnings("unchecked")
			Set<Object> keySet = (Set<Object>)sessionManager.getCacheValue(KEY_SETS, type);
			if (keySet == null) {
				keySet = new HashSet<>();
			}
			keySet.add(key);
			// The set is written back with policy 0, so key sets do not expire by time.
			sessionManager.putCacheValue(KEY_SETS, type, keySet, 0, 0);
		}
	}

	public static void removeKeyFromKeySet(Class<?> type, Object key) throws CacheException {
		synchronized (type) {
			SessionManager sessionManager = ClientApplication.sessionManager();
			@SuppressWarnings("unchecked")
			Set<Object> keySet = (Set<Object>)sessionManager.getCacheValue(KEY_SETS, type);
			if (keySet != null) {
				keySet.remove(key);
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

	@SuppressWarnings("unchecked")
	private static <PK extends Number> void fireObjectModified(Class<?> type, PK pk, boolean before) {
		// Iterates a copy so listeners may add or remove listeners during a callback without a
		// concurrent modification error.
		for (DTOCacheListener listener : duplicateListeners()) {
			listener.objectModified(type, pk, before);
		}
	}

	/**
	 * Returns a copy of the listener list.
	 * 
	 * @return a List of DTOCacheListener s.
	 */
	private static List<DTOCacheListener> duplicateListeners() {
		List<DTOCacheListener> tmpListeners;
		synchronized (listeners) {
			tmpListeners = new ArrayList<>(listeners);
		}
		return tmpListeners;
	}

	@SuppressWarnings("unchecked")
	private static <PK extends Number> void fireObjectsModified(Class<?> type, Collection<PK> pks, boolean before) {
		for (DTOCacheListener listener : duplicateListeners()) {
			listener.objectsModified(type, pks, before);
		}
	}

	@SuppressWarnings("unchecked")
	private static <PK extends Number> void fireObjectRemoved(Class<?> type, PK pk) {
		for (DTOCacheListener listener : duplicateListeners()) {
			listener.objectRemoved(type, pk);
		}
	}

	@SuppressWarnings("unchecked")
	private static <PK extends Number> void fireObjectsRemoved(Class<?> type, Collection<PK> pks) {
		for (DTOCacheListener listener : duplicateListeners()) {
			listener.objectsRemoved(type, pks);
		}
	}
}
