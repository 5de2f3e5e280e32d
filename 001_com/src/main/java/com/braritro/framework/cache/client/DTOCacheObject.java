/*
 * Keeps DTO values in the session cache, keyed by key and class, and tracks which keys each class
 * has in a per-class key set. The key set is itself stored in the session cache under the Class
 * object. Put, invalidate and remove work directly when the calling thread is unlocked. Between
 * lock() and the matching unlock() they are instead queued per thread, then replayed or discarded
 * when the lock depth returns to zero. Registered listeners get a notification before invalidated
 * or removed values leave the cache, and invalidation also sends one afterwards.
 */
package com.braritro.framework.cache.client;

import com.braritro.framework.client.base.ClientApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Unchecked casts are needed because the session cache returns plain Objects, such as the per-type
 * key sets.
 */
@SuppressWarnings("unchecked")
public class DTOCacheObject extends CacheObject {
    //***************  listeners support  ***********************//
    private static Set<DTOCacheListener> listeners = new HashSet<DTOCacheListener>();
    /**
     * Per-thread nesting depth of lock() calls; zero means cache operations run immediately.
     */
    private static ThreadLocal<Integer> cacheLock = new ThreadLocal<Integer>() {
        @Override
        protected Integer initialValue() {
            return new Integer(0);
        }
    };

    /**
     * Calls nest: lock, lock, unlock leaves the depth at 1 and the queue untouched, and only the
     * second unlock flushes it.
     */
    public static void lock() {
        cacheLock.set(new Integer(cacheLock.get().intValue() + 1));
    }

    /**
     * With cacheTransaction false the queued actions are dropped unperformed. An unlock at depth
     * zero keeps the depth at zero but still flushes or clears the queue.
     */
    public static void unlock(boolean cacheTransaction) {
        if (isLocked()) {
            cacheLock.set(new Integer(cacheLock.get().intValue() -  1));
        }
        if (!isLocked()) {
            // The depth is already zero here, so each perform() runs its operation directly
            // instead of queueing it again, in the order the calls were made.
            ArrayList<CacheAction> actions = cacheActions.get();
            if (cacheTransaction) {
                for (int i = 0; i < actions.size(); i++) {
                    actions.get(i).perform();
                }
            }
            // Clearing after the run stops actions from one transaction leaking into the thread's
            // next one.
            actions.clear();
        }
    }

    /**
     * Per-thread queue, so one thread's deferred operations are never replayed by another.
     */
    private static ThreadLocal<ArrayList<CacheAction> > cacheActions
        = new ThreadLocal<ArrayList<CacheAction> >(){
        @Override
        protected ArrayList<CacheAction> initialValue() {
            return new ArrayList<CacheAction>();
        }
    };

    ///////////////////////////////////////////////////////////
    // Performed cache actions
    ///////////////////////////////////////////////////////////
    abstract static class CacheAction<K> {
        /**
         * For the raw single-key actions this is the key object. For the collection variants it is
         * the whole key collection.
         */
        K key;
        Class<?> type;

        CacheAction(K key, Class<?> type) {
            this.key = key;
            this.type = type;
        }

        /**
         * Called from unlock once the thread's depth is zero, so it must redo the deferred
         * operation directly.
         */
        abstract void perform();
    }

    private static boolean isLocked() {
        return cacheLock.get().intValue()!=0;
    }

    protected DTOCacheObject(Object key, Class<?> keyClass) {
        super(key, keyClass);
    }

    /**
     * A new DTOCacheObject wrapping the key and class serves only as the lookup key.
     */
    public static Object getCacheInstance(Object key, Class<?> keyClass) {
        return ClientApplication.getSessionManager().getCacheValue(new DTOCacheObject(key, keyClass));
    }

    /**
     * Gathers every cached DTO key, optionally limited to one type (null means all), and groups
     * them by type. Keys must be Numbers here or the cast fails. Example: keys 1 and 2 of A and 5
     * of B with a null type give invalidate([1,2], A) and invalidate([5], B).
     */
    public static void clearCahceObjects(Class<?> clearType) {
        HashSet<DTOCacheObject> cacheKeys = ClientApplication.getSessionManager().getCacheKeysByType(DTOCacheObject.class);
        HashMap<Class<?>, ArrayList<Number>> keysToInvalidate = new HashMap<Class<?>, ArrayList<Number>>();
        for(DTOCacheObject key : cacheKeys) {
            if (clearType==null || clearType.equals(key.getType())){
                ArrayList<Number> keyList = keysToInvalidate.get(key.getType());
                if (keyList==null) {
                    keyList = new ArrayList<Number>();
                    keysToInvalidate.put(key.getType(), keyList);
                }
                keyList.add((Number)key.getKey());
            }
        }
        for(Class<?> type : keysToInvalidate.keySet()) {
            invalidateCacheObject(keysToInvalidate.get(type), type);
        }
    }

    /**
     * While unlocked, listeners hear about the change before and after. A cached value is removed,
     * but its key stays in the type's key set. An uncached key is added to that set. Listener
     * notification casts the key to Number.
     */
    public static void invalidateCacheObject(final Object key, final Class<?> keyClass) {
        try {
            if (isLocked()) {
                // Raw CacheAction leaves this.key typed as Object, so perform() calls this same
                // single-key overload.
                cacheActions.get().add(new CacheAction(key, keyClass) {
                    void perform() {
                        invalidateCacheObject(this.key, this.type);
                    }
                });
            } else {
                Object instance = getCacheInstance(key, keyClass);
                // Events carry the cached value's runtime class when one is found, otherwise the
                // requested class.
                Class<?> rootClass = getInstanceClass(instance, keyClass);
                fireObjectModified(rootClass, key, true);
                if (instance != null) {
                    ClientApplication.getSessionManager().removeCacheValue(new DTOCacheObject(key, keyClass));
                } else {
                    Set<Object> keySet = getCacheKeySetForType(keyClass);
                    synchronized (keySet) {
                        keySet.add(key);
                    }
                }
                fireObjectModified(rootClass, key, false);
            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keys are grouped by the class events will report. With keyClass A, key 1 cached as a
     * subclass SubA and key 2 uncached give groups SubA:[1] and A:[2]. Each group gets one
     * before/after pair of events.
     */
    public static void invalidateCacheObject(final Collection<?> keys, final Class<?> keyClass) {
        try {
            if (isLocked()) {
                // Typing the action as Collection<?> makes perform() resolve to this collection
                // overload rather than the single-key one.
                cacheActions.get().add(new CacheAction<Collection<?>>(keys, keyClass) {
                    void perform() {
                        invalidateCacheObject(this.key, this.type);
                    }
                });
            } else {
                HashMap<Class<?>, ArrayList<Object>> keyMap = new HashMap<Class<?>, ArrayList<Object>>();
                for (Object key : keys) {
                    Object object = getCacheInstance(key, keyClass);
                    Class<?> rootClass = getInstanceClass(object, keyClass);
                    ArrayList<Object> keyList = keyMap.get(rootClass);
                    if (keyList == null) {
                        keyList = new ArrayList<Object>();
                        keyMap.put(rootClass, keyList);
                    }
                    keyList.add(key);
                }

                for (Class<?> rootClass : keyMap.keySet()) {
                    ArrayList<Object> keyList = keyMap.get(rootClass);
                    fireObjectsModified(rootClass, keyList, true);
                    for (Object key : keyList) {
                        // The value is looked up again because listeners have run since the
                        // grouping pass.
                        Object object = getCacheInstance(key, keyClass);
                        if (object != null) {
                            ClientApplication.getSessionManager().removeCacheValue(new DTOCacheObject(key, keyClass));
                        } else {
                            Set<Object> keySet = getCacheKeySetForType(keyClass);
                            synchronized (keySet) {
                                keySet.add(key);
                            }
                        }
                    }
                    fireObjectsModified(rootClass, keyList, false);
                }
            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the cached object's class when present and keyClass otherwise; nothing here actually
     * throws.
     */
    private static Class<?> getInstanceClass(Object rootObject, Class<?> keyClass) throws ClassNotFoundException {
        Class<?> rootClass;
        if (rootObject != null) {
            rootClass = rootObject.getClass();
        } else {
            rootClass = keyClass;
        }
        return rootClass;
    }

    /**
     * Uses a timeout of 60 in place of the keep-forever value -1.
     */
    public static void putCacheObject(final Object key, final Class<?> keyClass, final Object obj) {
        //default keep timeout
        putCacheObject(key, keyClass, obj, 60);
    }

    /**
     * Named action holding the value and timeout so a deferred put can be replayed unchanged.
     */
    static class PutCacheAction extends CacheAction {
        Object obj;
        int timeOut;

        PutCacheAction(Object key, Class<?> type, Object obj, int timeOut) {
            super(key, type);
            this.timeOut = timeOut;
            this.obj = obj;
        }

        void perform() {
            putCacheObject(key, type, obj, timeOut);
        }
    }

    /**
     * Put object in cache.
     * @param key object key
     * @param keyClass object class
     * @param obj cache object value
     * @param timeOut keep timeout, -1 keeps the object for ever
     */
    public static void putCacheObject(final Object key, final Class<?> keyClass, final Object obj, final int timeOut) {
        if (isLocked()) {
            cacheActions.get().add(new PutCacheAction(key, keyClass, obj, timeOut));
        } else {
            // A timeout of -1 selects policy 0 and every other timeout selects policy 2. The
            // timeout itself is passed on unchanged.
            int cachePolicy = 2;
            if (timeOut == -1) {
                cachePolicy = 0;
            }
            ClientApplication.getSessionManager().putCacheValue(new DTOCacheObject(key, keyClass),
                                                                obj, cachePolicy, timeOut);
            // The key is recorded after the value is stored, so the type's key set lists every key
            // put through here.
            Set<Object> keySet = getCacheKeySetForType(keyClass);
            synchronized(keySet) {
                keySet.add(key);
            }
        }
    }

    /**
     * Unlike invalidation, removal drops the key from the type's key set. Listeners get one
     * objectRemoved call before the value goes, and nothing afterwards.
     */
    public static void removeCacheObject(final Object key, final Class<?> keyClass) {
        try {
            if (isLocked()) {
                cacheActions.get().add(new CacheAction(key, keyClass) {
                    void perform() {
                        removeCacheObject(this.key, this.type);
                    }
                });
            } else {
                Object object = getCacheInstance(key, keyClass);
                Class<?> rootClass = getInstanceClass(object, keyClass);
                fireObjectRemoved(rootClass, key);
                if (object != null) {
                    ClientApplication.getSessionManager().removeCacheValue(new DTOCacheObject(key, keyClass));
                }
                Set keySet = getCacheKeySetForType(keyClass);
                synchronized (keySet) {
                    keySet.remove(key);
                }
            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same grouping as the collection invalidate, but each group gets a single removed
     * event before its values and keys are dropped.
     */
    public static void removeCacheObject(final Collection<?> keys, final Class<?> keyClass) {
        try {
            if (isLocked()) {
                cacheActions.get().add(new CacheAction<Collection<?>>(keys, keyClass) {
                    void perform() {
                        removeCacheObject(this.key, this.type);
                    }
                });
            } else {
                HashMap<Class<?>, ArrayList> keyMap = new HashMap<Class<?>, ArrayList>();
                for (Object key : keys) {
                    Object object = getCacheInstance(key, keyClass);
                    Class<?> rootClass = getInstanceClass(object, keyClass);
                    ArrayList<Object> keyList = keyMap.get(rootClass);
                    if (keyList == null) {
                        keyList = new ArrayList<Object>();
                        keyMap.put(rootClass, keyList);
                    }
                    keyList.add(key);
                }

                for (Class<?> rootClass : keyMap.keySet()) {
                    ArrayList keyList = keyMap.get(rootClass);
                    fireObjectsRemoved(rootClass, keyList);
                    for (Object key : keyList) {
                        Object object = getCacheInstance(key, keyClass);
                        if (object != null) {
                            ClientApplication.getSessionManager().removeCacheValue(new DTOCacheObject(key, keyClass));
                        }

                        Set keySet = getCacheKeySetForType(keyClass);
                        synchronized(keySet) {
                            keySet.remove(key);
                        }
                    }
                }
            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The key set is created lazily and stored under the Class object itself with policy 0 and
     * timeout 0. Callers synchronize on the returned set before changing it.
     */
    public static Set<Object> getCacheKeySetForType(Class<?> keyClass) {
        Set<Object> keySet = (Set<Object>)ClientApplication.getSessionManager().getCacheValue(keyClass);
        if (keySet==null) {
            keySet = new HashSet<Object>();
            ClientApplication.getSessionManager().putCacheValue(keyClass, keySet, 0, 0);
       }
       return keySet;
    }

    /**
     * The listener set is static and shared by all threads, so access to it is guarded by
     * synchronizing on the set.
     */
    public static void addDtoCacheListener(DTOCacheListener listener) {
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    public static void removeDtoCacheListener(DTOCacheListener<?> listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners are called while the set's monitor is held, so another thread cannot register or
     * unregister during the dispatch.
     */
    private static void fireObjectModified(Class<?> type, Object key, boolean beforeModify) {
        synchronized(listeners) {
            for (DTOCacheListener listener : listeners) {
                listener.objectModified(type, (Number) key, beforeModify);
            }
        }
    }

    private static void fireObjectsModified(Class<?> type, Collection keys, boolean beforeModify) {
        synchronized(listeners) {
            for (DTOCacheListener listener : listeners) {
                listener.objectsModified(type, keys, beforeModify);
            }
        }
    }

    private static void fireObjectRemoved(Class<?> type, Object key) {
        synchronized(listeners) {
            for (DTOCacheListener listener : listeners) {
                listener.objectRemoved(type, (Number) key);
            }
        }
    }

    private static void fireObjectsRemoved(Class<?> type, Collection keys) {
        synchronized(listeners) {
            for (DTOCacheListener listener : listeners) {
                listener.objectsRemoved(type, keys);
            }
        }
    }
}
