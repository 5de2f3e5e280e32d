/*
 * Base client session manager that registers operations and work areas by name and hands out
 * proxies to them. It also keeps a session cache and a tree registry of value sets, and manages
 * remote manager objects looked up through a per-thread naming context. Managers are tracked per
 * thread by name with the owners holding them: getManager adds an owner, and releaseManagers
 * removes it and, once no owner is left, removes the bean at once or, inside a transaction, defers
 * removal to the synchronization registered in the constructor. Subclasses supply login, module
 * permission sets and an external manager cache consulted before any new lookup. Per-thread stacks
 * of temporary callback queues decide which queue the client context uses for reports.
 */
package com.braritro.framework.client.impl;

import com.braritro.framework.client.ConnectionProperties;
import com.braritro.framework.client.RemoteCallUtil;
import com.braritro.framework.client.base.ClientContext;
import com.braritro.framework.client.base.ClientModule;
import com.braritro.framework.client.base.ClientWorkArea;
import com.braritro.framework.client.base.InitializationException;
import com.braritro.framework.client.base.Operation;
import com.braritro.framework.client.base.OperationRegisterListener;
import com.braritro.framework.client.base.SessionManager;
import com.braritro.framework.client.base.SessionManagerListener;
import com.braritro.framework.client.base.SessionState;
import com.braritro.framework.client.cache.AbstractCacheValue;
import com.braritro.framework.client.cache.CacheException;
import com.braritro.framework.client.cache.CacheMap;
import com.braritro.framework.client.cache.InstanceCacheValue;
import com.braritro.framework.client.context.ClientContextFactory;
import com.braritro.framework.logger.client.LogUtilClient;
import com.braritro.framework.logger.client.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.AccessException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Remove;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;

public abstract class AbstractSessionManager implements SessionManager {

	private static final Logger LOGGER = Logger.getLogger(AbstractSessionManager.class);
	/**
	 * Proxies read this map on every call, so replacing an entry here redirects proxies that were
	 * already handed out.
	 */
	private Map<String, Operation> registeredOperations = new HashMap<String, Operation>();
	/**
	 * Names in this set are refused by registerOperation, so an override cannot later be replaced
	 * by a plain registration.
	 */
	private Set<String> overriddenOperations = new HashSet<String>();
	private Map<String, ClientWorkArea> registeredWorkAreas = new HashMap<String, ClientWorkArea>();
	/**
	 * Keyed by module class name; read by isOperationAllowedBySecurity, and a module with no entry
	 * is allowed nothing.
	 */
	protected Map<String, Set<String>> moduleOperations = new HashMap<String, Set<String>>();
	protected List<ClientModule> frameworkModules = new ArrayList<ClientModule>();
	private Set<OperationRegisterListener> operationListeners = new HashSet<OperationRegisterListener>();
	private final CacheMap cacheMap = new CacheMap();
	/**
	 * Root of the registry tree: each key owns a set of values and a map of child keys, walked by
	 * getValues and getKeys.
	 */
	private Map<String, RegistryKey> registry_root = new HashMap<String, RegistryKey>();
	private static final String[] EMPTY_STRING_ARRAY = new String[0];
	protected Set<SessionManagerListener> sessionListeners = new HashSet<SessionManagerListener>();
	protected Map<String, Set<String>> moduleWorkAreas = new HashMap<String, Set<String>>();
	/**
	 * Names accepted by checkForManager; subclasses fill it through getValidNames.
	 */
	private Set<String> validNames = new HashSet<String>();
	private ConnectionProperties connectionProperties;


	/**
	 * Needs a current client transaction at construction, since the release synchronization is
	 * registered on it here; each managerReleaseSync instance is registered only once, on that
	 * transaction.
	 */
	protected AbstractSessionManager() throws SystemException, IllegalStateException, RollbackException {
		// register synchronization to release managers
		Synchronization managerReleaseSync = new Synchronization() {

			@Override
			public void beforeCompletion() {
				
			}

			@Override
			public void afterCompletion(int status) {
				// Reads the deferred list of the calling thread, whatever the completion status; a
				// failure is logged so the remaining managers are still released.
				for (OwnedManager manager : managersToRelease.get()) {
					try {
						releaseManager(manager.name, manager.manager);
					} catch (Exception ex) {
						LogUtilClient.error(LOGGER, String.format("Error while releasing manager %1$s", manager.name), ex);
					}
				}
				// Dropping the thread-local list lets the next transaction on this thread start
				// with an empty one.
				managersToRelease.remove();
			}
			
		};
		ClientTransactionManager.getTransaction().registerSynchronization(managerReleaseSync);
	}
	
	@Override
	public ConnectionProperties getConnectionProperties() {
		// Created lazily on first request and reused afterwards; no synchronization guards the
		// creation.
		if (connectionProperties == null) {
			connectionProperties = new ConnectionProperties();
		}
		return connectionProperties;
	}
	

	@Override
	public boolean isClosePermitted() {
		return true;
	}
	
	/**
	 * Empties registries, listeners, cache and registry tree, then closes this thread's naming
	 * context; validNames, sessionState and connectionProperties keep their values.
	 */
	@Override
	public void close() throws Exception {
		registeredOperations.clear();
		overriddenOperations.clear();
		registeredWorkAreas.clear();
		moduleOperations.clear();
		frameworkModules.clear();
		operationListeners.clear();
		sessionListeners.clear();
		registry_root.clear();
		moduleWorkAreas.clear();
		clearCache();
		// Goes through getNamingContext, so a thread without a context creates one here only to
		// close it.
		closeNamingContext();
	}
	
	@Override
	public void addSessionManagerListener(SessionManagerListener listener) {
		sessionListeners.add(listener);
	}
	
    @Override
    public void removeSessionManagerListener(SessionManagerListener listener) {
    	sessionListeners.remove(listener);
    }

	
	@Override
	public void addOperationRegisterListener(OperationRegisterListener listener) {
		operationListeners.add(listener);
	}

    @Override
    public void removeOperationRegisterListener(OperationRegisterListener listener) {
    	operationListeners.remove(listener);
    }

    
    /**
     * Each thread gets its own naming context, built on first use from the current connection URL.
     * If creation fails, nothing is stored for that thread and the naming error reaches the caller.
     */
    private ThreadLocal<Context> threadJndi = new ThreadLocal<Context>() {

		@Override
		protected Context initialValue() {
			// The URL is read when a thread first needs a context, so a later URL change reaches
			// only threads that build their context afterwards or after closeNamingContext.
			Hashtable<Object,Object> env = new Hashtable<Object,Object>();

			env.put(Context.INITIAL_CONTEXT_FACTORY,
					"org.jboss.naming.NamingContextFactory");
			
			env.put(Context.PROVIDER_URL, AbstractSessionManager.this.connectionProperties.getConnectionURL());
			// Discovery is turned off so only the provider URL given above is contacted.
			env.put("jnp.disableDiscovery", true);
			InitialContext ctx = null;
			try {
				ctx = new InitialContext(env);
			} catch (NamingException ex) {
				// initialValue cannot throw a checked exception, so the naming error travels
				// wrapped and getNamingContext unwraps it.
				throw new IllegalStateException(ex);
			}
			return ctx;
		}
    	
    };
	
	@Override
    public Context getNamingContext() throws NamingException {
		try {
			return threadJndi.get();
		} catch (IllegalStateException ex) {
			// Restores the checked NamingException callers declare; any other
			// IllegalStateException is rethrown unchanged.
			if (ex.getCause() instanceof NamingException) {
				throw (NamingException) ex.getCause();
			}
			throw ex;
		}
    }
    
    @Override
    public void closeNamingContext() throws NamingException {
    	getNamingContext().close();
    	// Removing the value makes the next getNamingContext on this thread build a new context.
    	threadJndi.remove();
    }

	@Override
	public boolean registerOperation(String name, Operation operation) {
		// Unlike overrideOperation, a plain registration replaces an earlier operation without
		// calling clean on it; an overridden name returns false and fires no event.
		if (!overriddenOperations.contains(name)) {
			registeredOperations.put(name, operation);
			fireOperationRegisterEvent(name, operation);
			return true;
		}
		return false;
	}

	@Override
	public void registerWorkArea(String name, ClientWorkArea workArea) {
		registeredWorkAreas.put(name, workArea);
	}

	@Override
	public void overrideOperation(String name, Operation operation) {
		
		// Compared by identity: re-overriding with the same instance does no clean and fires no
		// event.
		if (registeredOperations.get(name) == operation) {
			return;
		}
		overrideOperation(name);
		registeredOperations.put(name, operation);
		fireOperationRegisterEvent(name, operation);
	}

	/**
	 * The name is marked overridden before the old operation is cleaned and dropped; the caller
	 * then stores the replacement.
	 */
	private void overrideOperation(String name) {
		overriddenOperations.add(name);
		if (registeredOperations.containsKey(name)) {
			Operation operation = registeredOperations.get(name);
			operation.clean();
			registeredOperations.remove(name);
		}
	}

	@Override
	public Operation getRegisterOperation(String className) {
		return createOperationProxy(Operation.class, className);
	}

	/**
	 * Returns null if the name is not registered when asked; otherwise the proxy resolves its
	 * target through InvocationHandlerImp at each call, not at creation.
	 */
	protected <T> T createOperationProxy(Class<T> cl, String className) {
		if (registeredOperations.containsKey(className)) {
			return (T) Proxy.newProxyInstance(cl.getClassLoader(), new Class[] {
					cl }, (InvocationHandler) new InvocationHandlerImp(className,
							registeredOperations));
		} else {
			return null;
		}
	}

	protected <T> T createWorkAreaProxy(Class<T> cl, String className) {
		if (registeredWorkAreas.containsKey(className)) {
			return (T) Proxy.newProxyInstance(cl.getClassLoader(), new Class[] {
					cl }, (InvocationHandler) new InvocationHandlerImp(className,
							registeredWorkAreas));
		} else {
			return null;
		}
	}
	
	/**
	 * Invocation handler implementation for proxies
	 */
	private class InvocationHandlerImp implements InvocationHandler {
		private String className;
		private Map<String, ?> itemMap;

		InvocationHandlerImp(String className, Map<String, ?> map) {
			this.className = className;
			this.itemMap = map;
		}

		@Override
		public Object invoke(Object proxy, final Method method,
				Object... args) throws Throwable {
			// Looked up per call, so overrides made after the proxy was created take effect.
			final Object instance = itemMap.get(className);
			try {
				Object result = method.invoke(instance, args);
				return result;
			} catch (InvocationTargetException ex) {
				// Unwraps reflection so callers see the exception the target itself threw.
				throw ex.getCause();
			}
		}

	}
	
	@Override
	public ClientWorkArea getClientWorkArea(String className) {
		return createWorkAreaProxy(ClientWorkArea.class, className);
	}

	protected abstract void doLogin(String userName, char[] password) throws Exception;
	
	@Override
	public void login(String userName, char[] password, Object serverConfig) throws Exception {
		// Login is visible while doLogin runs; on failure the state becomes null, not the state
		// held before the call.
		sessionState = SessionState.Login;
		try {
			doLogin(userName, password);
		} catch (Exception ex) {
			sessionState = null;
			throw ex;
		}
	}
	
	@Override
	public void preComponentInit() throws InitializationException {
		sessionState = SessionState.Initializing;
	}
	
	@Override
	public void postComponentInit() throws InitializationException {
		sessionState = SessionState.Working;
	}
	
	@Override
	public void logoff() {
		sessionState = SessionState.Logoff;
	}

	@Override
	public void exit() throws Exception {
		sessionState = SessionState.Exiting;
	}

	@Override
	public abstract void reLogin(char password[]);

	public abstract List<String> getClientModuleClassNamesForInit() throws Exception;
	
	public abstract Set<String> getAllowedOperationNames(ClientModule module) throws Exception;
	
	public abstract Set<String> getAllowedWorkAreaNames(ClientModule module) throws Exception;
	
	/**
	 * Listener order follows the HashSet and is not defined; an exception from a listener skips
	 * the rest and reaches the caller after the map was already changed.
	 */
	private void fireOperationRegisterEvent(String name, Operation operation) {
		for (OperationRegisterListener listener : operationListeners) {
			listener.operationRegistered(name, operation);
		}
	}
	
	@Override
	public void putCacheValue(String cacheName, Object key, Object value, int cachePolicy, int cacheValue) throws CacheException {
		// The policy and value given here are what isExpired later checks.
		AbstractCacheValue<?> cv = new InstanceCacheValue<Object>(value, cachePolicy, cacheValue);
		cacheMap.putCacheValue(cacheName, key, cv);
	}
	
	protected void clearCache() {
		cacheMap.clearAll();
	}

	@Override
	public <K,V> V getCacheValue(String cacheName, K key) throws CacheException {
		AbstractCacheValue<?> cv = (AbstractCacheValue<?>) cacheMap.getCacheValue(cacheName, key);
		// Missing and expired entries both return null; expired ones are removed lazily on read.
		if (cv == null) {
			return null;
		}
		if (cv.isExpired()) {
			cacheMap.removeCacheValue(cacheName, key);
			return null;
		}
		return (V) cv.getValue();
	}
	
	@Override
	public void removeCacheValue(String cacheName, Object key) {
		cacheMap.removeCacheValue(cacheName, key);
	}

	@Override
	public <E> Set<E> getCacheKeys(String cacheName) {
		return cacheMap.getCacheKeys(cacheName);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <V> Set<V> getValues(String... keyPath) {
		// Walks from the root; from the first missing segment on, nodes are created, so a
		// non-empty path returns the stored set itself. For ("a","b") with only "a" present, "b"
		// is created under "a" and its empty set returned.
		Map<String, RegistryKey> prevSet = registry_root;
		RegistryKey key = null;
		for (int i = 0; i < keyPath.length; i++) {
			key = prevSet.get(keyPath[i]);
			if (key == null) {
				// create the missing part of the path
				for (;i < keyPath.length; i++) {
					key = new RegistryKey();
					prevSet.put(keyPath[i], key);
					prevSet = key.subKeys;
				}
				return (Set<V>) key.values;
			}
			prevSet = key.subKeys;
		}
		return (Set<V>) key.values;
	}
	
	@Override
	public String[] getKeys(String... keyPath) {
		// Creates nothing: any missing segment yields the shared empty array, and an empty path
		// lists the root keys.
		Map<String, RegistryKey> subKeys = registry_root;
		for (String aKeyPath : keyPath) {
			RegistryKey key = subKeys.get(aKeyPath);
			if (key == null) {
				return EMPTY_STRING_ARRAY;
			} else {
				subKeys = key.subKeys;
			}
		}
		Set<String> set = subKeys.keySet();
		// Copied into a new array so callers cannot change the registry's key set.
		String[] keys = new String[set.size()];
		set.toArray(keys);
		return keys;
	}
	 
	public CacheMap getCacheMap() {
		return cacheMap;
	}
	
	/**
	 * Lifecycle hooks left empty for subclasses to override.
	 */
	public void onBeforeComponentsLoad() throws Exception {}
	public void onAfterComponentsLoad() throws Exception {}
	public void onBeforeComponentsInit() throws Exception {}
	public void onAfterComponentsInit() throws Exception {}
	public void onBeforeComponentsClear() {}
	public void onAfterComponentsClear() {}

	@Override
	public boolean isOperationAllowedBySecurity(ClientModule module,
			String className) {
		// Matched on the runtime class name, so a module subclass needs its own entry.
		Set<String> set = moduleOperations.get(module.getClass().getName());
		return set != null && set.contains(className);
	}
	
	@Override
	public boolean isWorkAreaAllowedBySecurity(ClientModule module,
			String className) {
		Set<String> set = moduleWorkAreas.get(module.getClass().getName());
		return set != null && set.contains(className);
	}
	
	@Override
	public boolean checkForManager(String managerName) {
		return validNames.contains(managerName);
	}

	protected Set<String> getValidNames() {
		return validNames;
	}

	@Override
	public SessionState getSessionState() {
		return sessionState;
	}

	@Override
	public ClientContext getClientContext() {
		return ClientContext.getClientContext();
	}
	
	/**
	 * One entry per manager name per thread. owners maps each owner to a Throwable made at request
	 * time, whose stack trace shows where the request came from; timeout holds the time of the
	 * last request.
	 */
	private class OwnedManager {
		OwnedManager(String name, Object managerInstance) {
			manager = managerInstance;
			this.name = name;
		}
		
		Map<Object, Throwable> owners = new HashMap<Object, Throwable>();
		Object manager;
		long timeout = System.currentTimeMillis();
		String name;
	}
	
	/**
	 * Managers currently held by this thread, by name.
	 */
	private ThreadLocal<Map<String, OwnedManager>> jndiMap = new ThreadLocal<Map<String, OwnedManager>>() {

		@Override
		protected Map<String, OwnedManager> initialValue() {
			return new HashMap<String, OwnedManager>();
		}
		
	};
	
	private SessionState sessionState;
	
	@Override
	public <T> T getManager(String managerName, Object owner) throws Exception {
		LogUtilClient.debug(LOGGER, String.format("Requesting manager %1$s", managerName));
		long startTime = System.currentTimeMillis();
		try {
			return (T) getManagerPrivate(managerName, owner);
		} finally {
			// Logged in finally, so the elapsed time is reported even when the request fails.
			LogUtilClient.debug(LOGGER, String.format("Total time to serve request for manager %1$s is %2$dms", managerName, Long.valueOf(System.currentTimeMillis() - startTime)));
		}
	}

	@Override
	public <T> T getManager(String managerName) throws Exception {
		// The owner is the top of RemoteCallUtil's per-thread owners stack; an empty stack fails
		// the request.
		if (RemoteCallUtil.ownersStack.get().isEmpty()) {
			throw new Exception("There is no owner set for remote manager request");
		}
		Object owner = RemoteCallUtil.ownersStack.get().peek();
		return getManager(managerName, owner);
	}

	private Object getManagerPrivate(String managerName, Object owner) throws Exception {
		Map<String, OwnedManager> map = jndiMap.get();
		if (!map.isEmpty()) {
			// We already have some managers in cache
			// let's check if any manager leak happened
			for (String name : map.keySet()) {
				OwnedManager ownedManager = map.get(name);
				// we have no timeout while we're in transaction
				// but out of transaction only 5 minutes should pass
				if (!ClientTransactionManager.inTransaction() && System.currentTimeMillis() - ownedManager.timeout > 5 * 60 * 1000) {
					Throwable ex = null;
					for (Throwable throwable : ownedManager.owners.values()) {
						ex = throwable;
						LogUtilClient.error(LOGGER, String.format("Possible manager leak: %1$s", name), ex);
					}
					if (ex != null) {
						throw new Exception(String.format("Possible manager leak: %1$s", name), ex);
					}
				}
			}
		}
		// Made here so its stack trace records this request for later leak and recursion reports.
		Throwable ex = new Throwable("Recursive manager request");
		if (map.containsKey(managerName)) {
			// the manager is already constructed - return it
			OwnedManager ownedManager = map.get(managerName);
			// A new owner is recorded; a repeat request by the same owner is not counted twice,
			// only compared with the first one.
			if (!ownedManager.owners.containsKey(owner)) {
				ownedManager.owners.put(owner, ex);
			} else {
				Throwable prevEx = ownedManager.owners.get(owner);
				// For debug purposes
				// We do not make manager reusable but just track each request
				if (prevEx.getStackTrace().length != ex.getStackTrace().length) {
					prevEx.printStackTrace();
					ex.printStackTrace();
				} else {
					List<Integer> diffLines = new ArrayList<Integer>();
					for (int i = 0; i < prevEx.getStackTrace().length; i++) {
						if (!prevEx.getStackTrace()[i].toString().equals(ex.getStackTrace()[i].toString())) {
							diffLines.add(i);
						}
					}
					for (Integer index : diffLines) {
						StackTraceElement firstEl = prevEx.getStackTrace()[index];
						StackTraceElement secondEl = ex.getStackTrace()[index];
						if (!firstEl.getClassName().equals(secondEl.getClassName()) ||
								!firstEl.getMethodName().equals(secondEl.getMethodName())) {
							prevEx.printStackTrace();
							ex.printStackTrace();
						}
					}
					
				}
			}
			LogUtilClient.debug(LOGGER, String.format("Manager found in already requested managers [%1$s]", managerName));
			// Refreshing the time keeps the leak check from firing for a manager still in use.
			ownedManager.timeout = System.currentTimeMillis();
			return ownedManager.manager;
		}
		// Not held by this thread: try the subclass cache, then, inside a transaction, a manager
		// released earlier in that transaction still awaiting removal, and only then a new lookup.
		Object result = getFromExternalCache(managerName);
		if (result == null) {
			if (ClientTransactionManager.inTransaction()) {
				for (OwnedManager manager : managersToRelease.get()) {
					if (manager.name.equals(managerName)) {
						// Taken off the deferred list so afterCompletion will not remove a bean in
						// use again; the loop breaks right after, so the iterator is not advanced
						// past the change.
						managersToRelease.get().remove(manager);
						result = manager.manager;
						break;
					}
				}
			}
			if (result == null) {
				result = createNewInstance(managerName);
			}
		}
		return putObjectIntoMap(managerName, owner, map, result, ex);
	}

	@Override
	public void releaseManagers(Object owner) throws Exception {
		releaseManagers(owner, null);
	}
	
	private ThreadLocal<List<OwnedManager>> managersToRelease = new ThreadLocal<List<AbstractSessionManager.OwnedManager>>() {
		@Override
		protected List<OwnedManager> initialValue() {
			return new ArrayList<AbstractSessionManager.OwnedManager>();
		}
	};
	
	@Override
	public void releaseManagers(Object owner, AccessException ex) throws Exception {
		Map<String, OwnedManager> map = jndiMap.get();
		// Iterates over a copy of the names because entries are removed from the map inside the
		// loop.
		for (String name : new HashSet<String>(map.keySet())) {
			OwnedManager ownedManager = map.get(name);
			if (ownedManager.owners.remove(owner) != null) {
				LogUtilClient.debug(LOGGER, String.format("Releasing manager %1$s", name));
			}
			if (ownedManager.owners.isEmpty()) {
				map.remove(name);
				// With an access error the manager is only logged, not removed; otherwise removal
				// happens now outside a transaction or is deferred to afterCompletion inside one.
				if (ex == null) {
					if (!ClientTransactionManager.inTransaction()) {
						releaseManager(name, ownedManager.manager);						
					} else {
						managersToRelease.get().add(ownedManager);
					}
				} else {
					LogUtilClient.error(LOGGER, String.format("Error while accessing manager %1$s", name), ex);
				}				
			}
		}
	}
	
	protected void releaseManager(String managerName, Object manager) throws Exception {
		removeSessionBean(manager);
	}

	protected void removeSessionBean(Object manager) throws Exception {
		// Stateless EJB objects are left for reuse and other EJB objects removed; anything else
		// gets its @Remove method called, or nothing if it has none.
		if (manager instanceof EJBObject) {
			EJBObject o = (EJBObject) manager;
            EJBMetaData meta = o.getEJBHome().getEJBMetaData();
            if (meta.isStatelessSession()) {
            	// stateless beans are for reusage
            	return;
            }
            o.remove();
		} else {
    		callRemoveMethod(manager);
		}
	}
	
    private Method getRemoveMethod(Object o) {
    	// getMethods returns public methods, inherited ones included, in no fixed order, so with
    	// several @Remove methods the one picked is not fixed; it is then invoked without
    	// arguments.
    	for (Method m : o.getClass().getMethods()) {
    		Remove r = m.getAnnotation(Remove.class);
    		if (r != null) {
    			return m;
    		}
    	}
    	return null;
    }

    private void callRemoveMethod(Object o) throws InvocationTargetException, IllegalArgumentException, IllegalAccessException {
    	Method m = getRemoveMethod(o);
    	if (m != null) {
    		m.invoke(o);
    	}
    }

	protected abstract Object getFromExternalCache(String managerName);

	/**
	 * Parameter list of the create(Integer) method looked for on a home object.
	 */
	private static final Class<?>[] prototype = new Class[] { Integer.class};
	
	protected Object createNewInstance(String managerName) throws Exception {
		LogUtilClient.debug(LOGGER, String.format("Requesting new instance [%1$s]", managerName));
		// The client context account is the single argument passed to create(Integer).
		Object[] params = new Object[] { ClientContextFactory.getClientContext()
				.getAccount() };
		Object instance = getNamingContext().lookup(managerName);
		Object manager;
		// A home object gets create(Integer), falling back to a no-argument create; any other
		// lookup result is used as the manager itself.
		if (instance instanceof EJBHome) {
			try {
				Method m = instance.getClass().getMethod("create", prototype);
				manager = m.invoke(instance, params);
			} catch (NoSuchMethodException e) {
				try {
					Method m = instance.getClass().getMethod("create");
					manager = m.invoke(instance);
				} catch (Exception ex) {
					LogUtilClient.error(LOGGER, String.format("Problem with %1$s", managerName), ex);
					throw ex;
				}				
			
			} catch (Exception ex) {
				LogUtilClient.error(LOGGER, String.format("Problem with %1$s", managerName), ex);
				throw ex;
			}
		} else {
			manager = instance;
		}
		return manager;
	}
	
	/**
	 * Replaces any entry under the name and records the owner with its request-time Throwable.
	 */
	private Object putObjectIntoMap(String managerName, Object owner, Map<String, OwnedManager> map, Object object, Throwable mark) {
		OwnedManager ownedManager = new OwnedManager(managerName, object);
		map.put(managerName, ownedManager);
		ownedManager.owners.put(owner, mark);
		return ownedManager.manager;
	}

	/**
	 * A stack per thread lets callback queues nest; the top one is the report queue.
	 */
	private ThreadLocal<Stack<CallbackQueue>> threadQueue = new ThreadLocal<Stack<CallbackQueue>>(){
		@Override
		protected Stack<CallbackQueue> initialValue() {
			return new Stack<CallbackQueue>();
		}
		
	};

	
	@Override
	public void openCallbackQueue(final MessageListener listener) throws Exception {
		// The queue is connected before it is pushed, so a failing constructor leaves the stack
		// and the report queue unchanged.
		CallbackQueue cbq = new CallbackQueue(getNamingContext(), listener);
		threadQueue.get().push(cbq);
		ClientContextFactory.getClientContext().setReportQueue(cbq.getQueue());
	}
	
	@Override
	public void closeCallbackQueue() throws JMSException {
		// The report queue is restored to the outer queue, or cleared if none is left. pop throws
		// on an empty stack, and the stack for this thread is discarded once it is empty.
		Stack<CallbackQueue> stack = threadQueue.get();
		CallbackQueue cbq = stack.pop();
		ClientContextFactory.getClientContext().setReportQueue(stack.isEmpty() ? null : stack.peek().getQueue());
		if (cbq != null) {
			try {
				// The report queue was already switched above, so a failing close still leaves it
				// pointing at the outer queue.
				cbq.close();
			} finally {
				if (stack.isEmpty()) {
					threadQueue.remove();
				}
			}
		}
	}
	
}
