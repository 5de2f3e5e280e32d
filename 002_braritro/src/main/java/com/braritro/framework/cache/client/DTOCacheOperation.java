/*
 * Preloads every DTO of one type into the client cache on a background pool and lets static
 * readers block until that load ends. finalizeInitialization registers the operation as the loader
 * for its class and calls fillCache, which submits a CacheLoadTask that runs the subclass's
 * loadCache and registers each returned DTO under its numeric id. getAllElements, getPkSet and
 * getAllElementsAsMap first call waitForCacheLoaded, which polls until the class's operation is
 * initialized and then waits on its cacheTask; when that wait returns false they return empty
 * results. clean cancels the task and shuts down the pool that all instances share.
 */
package com.braritro.framework.cache.client;

import com.braritro.framework.client.DTOLoader;
import com.braritro.framework.client.DTOLoaderBase;
import com.braritro.framework.client.annotation.FrameworkItem;
import com.braritro.framework.client.base.NumberIdDTO;
import com.braritro.framework.client.base.OperationStatus;
import com.braritro.framework.client.cache.CacheException;
import com.braritro.framework.client.cache.ObjectFinderCriterion;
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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.SneakyThrows;

/**
 * Generic DTO cache operation
 */
@FrameworkItem(
		name = "Base DTO Cache operation",
		description = "Cache object access operation"
)
public abstract class DTOCacheOperation<T extends NumberIdDTO<PK>, PK extends Number> extends CacheOperation<T, PK> implements DTOLoader<T, PK> {
	private final static Logger LOGGER = Logger.getLogger(DTOCacheOperation.class);

	// 10 minutes gap to complete cache task
	private static final long CacheLoadTIMEOUT = 10 * 60 * 1000;
	/**
	 * Static, so one pool is shared by every cache operation; getCacheLoadService creates it
	 * lazily, and clean on any instance sets it back to null.
	 */
	private static ExecutorService cacheLoadService = null;
	/**
	 * Future of this instance's load. Non-null means a load was started, which turns
	 * finalizeInitialization into a no-op and is what cacheLoaded and cacheLoading inspect.
	 */
	private Future<?> cacheTask;

	protected DTOCacheOperation(int timeOut) {
		super(timeOut);
	}

	protected DTOCacheOperation() {
		super();
	}

	protected static <T extends NumberIdDTO<KEY>, KEY extends Number>  boolean waitForCacheLoaded(
			Class<T> cacheClass)
			throws CacheException {
		// At design time no load is awaited, so callers get empty results.
		if (Beans.isDesignTime()) {
			return false;
		}
		// 10 minutes waiting time
		long loadTimeOut = CacheLoadTIMEOUT;
		DTOCacheOperation<T, KEY> cacheOperation = getDTOCacheOperation(cacheClass);
		try {
			// Polls every 10 ms until the operation for the class is initialized. For example, if
			// it appears after 30 ms, loadTimeOut drops to 599970, and that remainder bounds the
			// later get on the load task.
			while (cacheOperation==null && loadTimeOut > 0) {
				cacheOperation = getDTOCacheOperation(cacheClass);
				Thread.sleep(10);
				loadTimeOut -= 10;
			}
			// A budget that has gone below zero means the operation never appeared, and callers
			// return empty results.
			if (loadTimeOut < 0) {
				return false;
			}
		} catch (InterruptedException ex) {
			return false;
		}

		// Waits only while an operation with a started task exists and that task is not done; a
		// null cacheTask makes the method return true at once.
		while (!cacheLoaded(cacheClass) && cacheOperation!=null && cacheOperation.cacheTask != null) {
			if (cacheLoading(cacheClass) && cacheOperation.cacheTask != null) {
				try {
					// Blocks on the load future; an interrupt, a failure inside the task or a
					// timeout is rethrown wrapped in CacheException.
					cacheOperation.cacheTask.get(loadTimeOut, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					throw new CacheException(e);
				} catch (ExecutionException e) {
					throw new CacheException(e);
				} catch (TimeoutException e) {
					throw new CacheException(e);
				}
			}
		}
		return true;
	}

	private static <T extends NumberIdDTO<KEY>, KEY extends Number> DTOCacheOperation<T, KEY> getDTOCacheOperation(
			Class<T> cacheClass) {
		if (!CacheOperation.initialized(cacheClass)) {
			return null;
		}
		// Unchecked cast: the operation registered for the class is taken to be a
		// DTOCacheOperation with matching type arguments.
		return (DTOCacheOperation<T, KEY>)CacheOperation.getCacheOperation(cacheClass);
	}

	protected static <T extends NumberIdDTO<KEY>, KEY extends Number> boolean cacheLoaded(
			Class<T> cacheClass) {
		if (!CacheOperation.initialized(cacheClass)) {
			return false;
		}
		try {
			DTOCacheOperation<T, KEY> operation = getDTOCacheOperation(cacheClass);
			// Done covers normal completion, failure and cancellation alike, so a cancelled load
			// also counts as loaded.
			return operation != null && operation.cacheTask != null
					&& operation.cacheTask.isDone();
		} catch (Throwable ex) {
			LogUtilClient.error(LOGGER,
					String.format("Error while executing cacheLoaded for cache class %1$s", cacheClass.getSimpleName()), ex);
			return false;
		}
	}

	protected static <T extends NumberIdDTO<KEY>, KEY extends Number> boolean cacheLoading(
			Class<T> cacheClass) {
		if (!CacheOperation.initialized(cacheClass)) {
			return false;
		}
		DTOCacheOperation<T, KEY> operation = getDTOCacheOperation(cacheClass);
		// True while the submitted task is queued or running.
		return operation != null && operation.cacheTask != null
				&& !operation.cacheTask.isDone();
	}

	protected static <T extends NumberIdDTO<KEY>, KEY extends Number> List<T> getAllElements(Class<T> cacheClass) {
		return getElements(cacheClass, getPkSet(cacheClass));
	}

	/**
	 * SneakyThrows lets checked exceptions from the wait and from findByPrimaryKey pass out
	 * without a throws clause.
	 */
	@SneakyThrows
	protected static <T extends NumberIdDTO<KEY>, KEY extends Number> List<T> getElements(Class<T> cacheClass, Set<KEY> pkSet) {
		List<T> result = new ArrayList<T>();
		if (!waitForCacheLoaded(cacheClass)) {
			return result;
		}
		for (KEY pk : pkSet) {
			// Each element is fetched through the current thread's DTO loader in the set's
			// iteration order, so the list may hold null for a key the loader does not find.
			result.add(DTOLoaderBase.getLoader().findByPrimaryKey(cacheClass, pk));
		}
		return result;
	}

	@SneakyThrows
	protected static <T extends NumberIdDTO<KEY>, KEY extends Number> Set<KEY> getPkSet(Class<T> cacheClass) {
		// Wait
		if (waitForCacheLoaded(cacheClass)) {
			// Keys come from ClientDTOCache only after a successful wait; otherwise an empty set
			// is returned below.
			return ClientDTOCache.<T, KEY>getCacheKeySetForType(cacheClass);
		}

		return new HashSet<KEY>();
	}

	public static <T extends NumberIdDTO<KEY>, KEY extends Number> T registerNewDTO(T dto) throws CacheException {
		// The DTO's own numeric id is the cache key here, as in removeDTO and modifyDTO.
		registerObject(dto, dto.getNumberId());
		return dto;
	}

	public static <T extends NumberIdDTO<KEY>, KEY extends Number> void removeDTO(T dto) throws CacheException {
		removeObject(dto, dto.getNumberId());
	}

	public static <T extends NumberIdDTO<KEY>, KEY extends Number> T modifyDTO(T dto) throws CacheException {
		modifyObject(dto, dto.getNumberId());
		return dto;
	}

	protected static <T extends NumberIdDTO<KEY>, KEY extends Number> Map<KEY, T> getAllElementsAsMap(Class<T> cacheClass) throws DTOFindException {
		Map<KEY, T> result = new HashMap<KEY, T>();
		try {
			if (waitForCacheLoaded(cacheClass)) {
				Collection<KEY> pkSet = ClientDTOCache.<T, KEY>getCacheKeySetForType(cacheClass);
				for (KEY pk : pkSet) {
					result.put(pk, DTOLoaderBase.getLoader().findByPrimaryKey(cacheClass, pk));
				}
			}
		} catch (Throwable ex) {
			// Any failure, including a CacheException from the wait, reaches the caller as
			// DTOFindException.
			throw new DTOFindException(ex);
		}
		return result;
	}

	/**
	 * Filters a copy, so source is left unchanged, and walks from the end so remove(i) never
	 * shifts an index still to be visited. For example, [a, null, b] with b rejected yields [a].
	 */
	public static <T extends NumberIdDTO<KEY>, KEY extends Number> Collection<T> findByCriterion(Collection<T> source, ObjectFinderCriterion<T, KEY> ofc) throws Exception {
		List<T> result = new ArrayList<T>(source);
		for (int i=result.size()-1; i>=0; i--) {
			T baseDto = result.get(i);
			if (baseDto == null || !ofc.acceptObject(baseDto.getNumberId(), baseDto)) {
				result.remove(i);
			}
		}
		return result;
	}

	protected static <T extends NumberIdDTO<KEY>, KEY extends Number> Collection<T> findByCriterion(Class<T> cacheClass, ObjectFinderCriterion<T, KEY> ofc) throws Exception {
		return findByCriterion(getAllElements(cacheClass), ofc);
	}

	protected void putCollectionIntoCache(Collection<T> objects) throws CacheException {
		for (T dto : objects) {
			registerObject(dto, dto.getNumberId());
		}
	}

	public void finalizeInitialization(OperationStatus initializeState) {
		// A load already started means the loader is registered, so repeated calls neither
		// re-register nor reload.
		if (cacheTask != null) {
			return;
		}

		// Registration goes to the loader that DTOLoaderBase returns for the calling thread,
		// before the load is submitted.
		DTOLoaderBase.getLoader().registerLoader(cacheClass, this);
		fillCache();
	}

	public void clean() {
		super.clean();
		if (cacheTask != null) {
			// A load still running is interrupted. Clearing cacheTask afterwards lets a later
			// finalizeInitialization start a fresh load.
			if( !cacheTask.isDone() ) {
				cacheTask.cancel(true);
			}
			cacheTask = null;
		}
		if (cacheLoadService != null) {
			// shutdownNow returns the tasks that never started. Cancelling those that are Futures
			// makes a get on them throw CancellationException rather than wait for a run that will
			// not happen.
			for (Runnable queued : cacheLoadService.shutdownNow()) {
				if (queued instanceof Future) {
					((Future<?>) queued).cancel(false);
				}
			}
			cacheLoadService = null;
		}
	}

	/**
	 * Runs on a pool thread; a null result leaves the cache unchanged.
	 */
	protected abstract Collection<T> loadCache() throws Exception;

	public Class<T> getCacheType() {
		return cacheClass;
	}

	public final Collection<T> fillCache() {
		// Spawn a background process to
		// load all preloadable objects into cache
		cacheTask = getCacheLoadService().submit(new CacheLoadTask());
		return null;
	}

	private ExecutorService getCacheLoadService() {
		if (cacheLoadService == null) {
			// Three threads, so at most three types load at once and further submissions queue.
			cacheLoadService = Executors.newFixedThreadPool(3);
		}
		return cacheLoadService;
	}

	class CacheLoadTask implements Callable<Object> {

		public Object call() throws Exception {
			try {
				// Errors from loading or registering are printed with the cache class name and
				// swallowed, so the future completes normally and waiters treat the cache as
				// loaded.
				Collection<T> collection = loadCache();
				if (collection != null) {
					putCollectionIntoCache(collection);
				}
			} catch (Exception ex) {
				System.err.println(getCacheClass().getSimpleName());
				ex.printStackTrace();
			}
			return null;
		}
	}
}
