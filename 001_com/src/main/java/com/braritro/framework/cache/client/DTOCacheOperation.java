package com.braritro.framework.cache.client;

import com.braritro.framework.client.DTOLoader;
import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.annotation.FrameworkItem;
import com.braritro.framework.client.base.NumberIdDTO;
import com.braritro.framework.client.cache.CacheException;
import com.braritro.framework.client.cache.ObjectFinderCriterion;
import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.logger.client.LogUtilClient;
import com.braritro.framework.logger.client.Logger;

import java.beans.Beans;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Base operation class. Contains some simple operation that you can use to access you cache object.
 */
@FrameworkItem(name = "Base DTO Cache operation", description = "Cache object access operation")
public abstract class DTOCacheOperation<T extends NumberIdDTO<PK>, PK extends Number>
        extends CacheOperation<T, PK> implements DTOLoader<T, PK> {

    private static final Logger LOGGER = Logger.getLogger(DTOCacheOperation.class);

    // Ten minutes wait time for cache load
    private static final long CacheLoadTIMEOUT = 1000 * 60 * 10;

    /**
     * Timeout is handed to the CacheOperation constructor unchanged.
     */
    protected DTOCacheOperation(int timeOut) {
        super(timeOut);
    }

    protected DTOCacheOperation() {
    }

    /**
     * Each DTO is registered under its own numeric id, so a later DTO with the same id in the
     * collection is registered after the earlier one.
     */
    protected void putCollectionIntoCache(Collection<T> objects)
            throws CacheException {
        for (T dto : objects) {
            registerObject(dto, dto.getNumberId());
        }
    }

    @Override
    public void finalizeInitialization(int initializeState) {
        // Only starts a load when none has been submitted yet, so repeated initialization does not
        // queue a second load or register the loader again.
        if (cacheTask == null) {
            DTOLoaderBase.getLoader().registerLoader(cacheClass, this);
            // A failure to submit the load is swallowed, so the cache simply stays unloaded.
            try {
                //  everything is started and ready to load
                fillCache();
            } catch (BrariTroException e) {
            }
        }
    }

    /**
     * Cancels cacheTask and shuts down the cache load service.
     */
    @Override
    public void clean() {
        // Parent cleanup runs first, then the pending load is interrupted and the shared pool is
        // stopped.
        super.clean();
        if (cacheTask != null) {
            if (!cacheTask.isDone())
                cacheTask.cancel(true);
            cacheTask = null;
        }
        if (cacheLoadService != null) {
            // The pool is static, so shutting it down stops loads of every cache type; the next
            // fillCache creates a new pool.
            for (Runnable queued : cacheLoadService.shutdownNow()) {
                if (queued instanceof Future) {
                    ((Future<?>) queued).cancel(false);
                }
            }
            cacheLoadService = null;
        }
    }

    /**
     * @return Collection of elements which must be added.
     */
    protected abstract Collection<T> loadCache()
            throws Exception;

    /**
     * Returns class of cache objects
     *
     * @return type of cache elements
     */
    @Override
    public Class<T> getCacheType() {
        return cacheClass;
    }

    /**
     * Waits for cache load
     *
     * @param cacheClass for chache load.
     * @return true if cache loaded.
     * @throws Throwable
     */
    protected static <T extends NumberIdDTO<KEY>, KEY extends Number> boolean waitForCacheLoaded(Class<T> cacheClass)
            throws Throwable {
        // if we are in a bean editor designer
        if (Beans.isDesignTime()) {
            // In a design-time bean editor the caller gets an empty result instead of blocking.
            return false;
        }
        // The budget is ten minutes, counted down in 10 ms steps while waiting for the operation
        // to be registered.
        long loadTimeOut = CacheLoadTIMEOUT;
        DTOCacheOperation<T, KEY> cacheOperation = getDTOCacheOperation(cacheClass);
        try {
            // Polls until an operation is initialized for this class; if the budget runs out, the
            // method returns false.
            while (cacheOperation == null) {
                if (loadTimeOut <= 0)
                    break;
                cacheOperation = getDTOCacheOperation(cacheClass);
                Thread.sleep(10);
                loadTimeOut -= 10;
            }
            if (loadTimeOut <= 0) {
                return false;
            }
        } catch (InterruptedException e) {
            return false;
        }
        // While the load is running, waits on the task with whatever budget is left; a
        // timeout there surfaces as an exception, not as false. With no load running, polls
        // within the budget and returns false when it runs out.
        while (!cacheLoaded(cacheClass)) {
            if (cacheLoading(cacheClass))
                cacheOperation.cacheTask.get(loadTimeOut, TimeUnit.MILLISECONDS);
            else {
                if (loadTimeOut <= 0)
                    return false;
                Thread.sleep(10);
                loadTimeOut -= 10;
            }
        }
        return true;
    }

    /**
     * Returns null until the class is initialized; the cast is unchecked.
     */
    private static <T extends NumberIdDTO<KEY>, KEY extends Number> DTOCacheOperation<T, KEY> getDTOCacheOperation(
            Class<T> cacheClass) {
        if (initialized(cacheClass)) {
            return (DTOCacheOperation<T, KEY>) getCacheOperation(cacheClass);
        }
        return null;
    }

    /**
     * Returns true if cache is finish loading.
     *
     * @param cacheClass for checking.
     * @return true if cache is finish loading.
     */
    protected static <T extends NumberIdDTO<KEY>, KEY extends Number> boolean cacheLoaded(Class<T> cacheClass) {
        if (initialized(cacheClass)) {
            try {
                DTOCacheOperation<T, KEY> operation = getDTOCacheOperation(cacheClass);
                // The cache counts as loaded once its task has finished, including after a
                // failure, because CacheLoadTask swallows load errors.
                return operation != null && operation.cacheTask != null && operation.cacheTask.isDone();
            } catch (Throwable e) {
                LogUtilClient.error(LOGGER,
                        String.format("Error while executing cacheLoaded for cache class %1$s", cacheClass.getSimpleName()), e);
                return false;
            }
        }
        return false;
    }

    /**
     * @param cacheClass for checking.
     * @return true if cache is running and not finish yet.
     */
    protected static <T extends NumberIdDTO<KEY>, KEY extends Number> boolean cacheLoading(Class<T> cacheClass) {
        if (initialized(cacheClass)) {
            DTOCacheOperation<T, KEY> operation = getDTOCacheOperation(cacheClass);
            // True only between submitting the task and its completion.
            return (operation != null) && (operation.cacheTask != null) && (!operation.cacheTask.isDone());
        }
        return false;
    }

    /**
     * One pool of three threads is shared by all cache operations; it is created lazily without
     * synchronization.
     */
    private static ExecutorService cacheLoadService = null;
    private Future<?> cacheTask;

    /**
     * Class to perform cache load task
     */
    class CacheLoadTask implements Callable<Object> {
        /**
         * Runs on the load pool; a failing loadCache is printed and the task still finishes
         * normally, so waiters see the cache as loaded.
         */
        @java.lang.Override
        public Object call()
                throws Exception {
            try {
                Collection<T> collection = loadCache();
                // A null result from loadCache leaves the cache empty.
                if (collection != null) {
                    putCollectionIntoCache(collection);
                }
            }
            catch (Exception ex) {
                System.err.println(getCacheClass().getSimpleName());
                ex.printStackTrace();
            }
            return null;
        }
    }

    // returns all objects
    protected static <T extends NumberIdDTO<KEY>, KEY extends Number> List<T> getAllElements(Class<T> cacheClass)
            throws DTOFindException {
        // Waits for the load twice: once for the key set and again inside getElements.
        return getElements(cacheClass, getPkSet(cacheClass));
    }

    /**
     * Returns list of elements from cache for keys that enumerated in set.
     *
     * @param cacheClass class for retrive elements.
     * @param pkSet      contains key values which uniquely identified elements in cache.
     * @return List of elements from cache for keys that enumerated in set.
     * @throws DTOFindException if loading fails
     */
    protected static <T extends NumberIdDTO<KEY>, KEY extends Number> List<T> getElements(Class<T> cacheClass,
                                                                                          Set<KEY> pkSet)
            throws DTOFindException {
        // Returns an empty list when the wait reports false; any failure, including a timeout,
        // becomes a DTOFindException.
        List<T> result = new ArrayList<T>();
        try {
            if (waitForCacheLoaded(cacheClass)) {
                for (KEY pk : pkSet) {
                    result.add(DTOLoaderBase.getLoader().findByPrimaryKey(cacheClass, pk));
                }
            }
            return result;
        } catch (Throwable e) {
            throw new DTOFindException(e);
        }
    }

    /**
     * returns set of primary keys of cache elements
     *
     * @param cacheClass For which function are invoked.
     * @return returns set of primary keys of cache elements.
     * @throws DTOFindException if loading fails
     */
    protected static <T extends NumberIdDTO<KEY>, KEY extends Number> Set<KEY> getPkSet(Class<T> cacheClass)
            throws DTOFindException {
        try {
            if (waitForCacheLoaded(cacheClass)) {
                return ClientDTOCache.getCacheKeySetForType(cacheClass);
            }
        } catch (Throwable e) {
            throw new DTOFindException(e);
        }
        // Empty set when the cache never became available.
        return new HashSet<KEY>();
    }

    /**
     * add new object into cache, similar to registerObject, but returns added object
     *
     * @param dto object to add
     * @throws CacheException
     */
    public static <T extends NumberIdDTO<KEY>, KEY extends Number> T registerNewDTO(T dto)
            throws CacheException {
        registerObject(dto, dto.getNumberId());
        return dto;
    }

    /**
     * Removes DTO object from cache.
     *
     * @throws CacheException
     */
    public static <T extends NumberIdDTO<KEY>, KEY extends Number> void removeDTO(T dto)
            throws CacheException {
        removeObject(dto, dto.getNumberId());
    }

    /**
     * Modifies DTO object in cache and returns it.
     *
     * @throws CacheException
     */
    public static <T extends NumberIdDTO<KEY>, KEY extends Number> T modifyDTO(T dto)
            throws CacheException {
        modifyObject(dto, dto.getNumberId());
        return dto;
    }

    protected static <T extends NumberIdDTO<KEY>, KEY extends Number> Map<KEY, T> getAllElementsAsMap(Class<T> cacheClass)
            throws DTOFindException {
        Map<KEY, T> result = new HashMap<KEY, T>();
        try {
            if (waitForCacheLoaded(cacheClass)) {
                Collection<KEY> pkSet = ClientDTOCache.getCacheKeySetForType(cacheClass);
                for (KEY pk : pkSet) {
                    result.put(pk, DTOLoaderBase.getLoader().findByPrimaryKey(cacheClass, pk));
                }
            }
            return result;
        } catch (Throwable e) {
            throw new DTOFindException(e);
        }
    }

    public static <T extends NumberIdDTO<KEY>, KEY extends Number> Collection<T> findByCriterion(Collection<T> source,
                                                                                                 ObjectFinderCriterion<T, KEY> ofc)
            throws Exception {
        // Works on a copy, so the source is never changed; walking backwards keeps indexes valid
        // across removals. Null entries are always dropped.
        List<T> result = new ArrayList<T>(source);
        for (int i = result.size() - 1; i >= 0; i--) {
            T baseDto = result.get(i);
            if (baseDto == null || !ofc.acceptObject(baseDto.getNumberId(), baseDto)) {
                result.remove(i);
            }
        }
        return result;
    }

    protected static <T extends NumberIdDTO<KEY>, KEY extends Number> Collection<T> findByCriterion(
            Class<T> cacheClass, ObjectFinderCriterion<T, KEY> ofc)
            throws Exception {
        return findByCriterion(getAllElements(cacheClass), ofc);
    }

    /**
     * Runs cache fill on separate thread
     *
     * @return always null
     * @throws BrariTroException
     */
    @Override
    public final Collection<T> fillCache()
            throws BrariTroException {
        // Replaces any earlier task reference without cancelling it; the returned collection is
        // always null because loading is asynchronous.
        cacheTask = getCacheLoadService().submit(new CacheLoadTask());
        return null;
    }

    private ExecutorService getCacheLoadService() {
        if (cacheLoadService == null) {
            // Three threads, so at most three cache types load at once.
            cacheLoadService = Executors.newFixedThreadPool(3);
        }
        return cacheLoadService;
    }
}
