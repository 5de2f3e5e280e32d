/*
 * Keeps one client session's state. Named operations and work areas are reached through proxies
 * that look up the current instance on every call. There is also a named cache whose expired
 * entries are dropped when read, a tree of registry keys, and remote managers shared by owners on
 * each thread. Once a manager's last owner releases it, the manager is removed at once, or, inside
 * a client transaction, by the Synchronization that the constructor registers, which runs after
 * completion. Each thread also has a stack of JMS callback queues and a naming context. Subclasses
 * supply login, permitted names, and how managers are found or created.
 */
package com.braritro.framework.client.impl;

import com.braritro.framework.client.ConnectionProperties;
import com.braritro.framework.client.RemoteCallUtil;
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

import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Remove;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;

/**
 * Base session manager holding the registered operations and work areas, cached values,
 * registry keys and the remote managers requested by each thread.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AbstractSessionManager implements SessionManager
{
    private static final Logger LOGGER = Logger.getLogger(AbstractSessionManager.class);
    /**
     * This map contains all created actions in runtime.
     */
    private Map<String, Operation> registeredOperations = new HashMap<String, Operation>();
    // Names passed to the public overrideOperation. After that, registerOperation refuses them, so
    // a plain registration cannot displace an override until clearSession empties this set.
    private Set<String> overriddenOperations = new HashSet<String>();
    private Map<String, ClientWorkArea> registeredWorkAreas = new HashMap<String, ClientWorkArea>();
    // Module class name mapped to the operation names allowed for it, read by
    // isOperationAllowedBySecurity. This class itself only reads and clears it.
    protected Map<String, Set<String>> moduleOperations = new HashMap<String, Set<String>>();
    protected List<ClientModule> frameworkModules = new ArrayList<ClientModule>();
    private Set<OperationRegisterListener> operationListeners = new HashSet<OperationRegisterListener>();
    /**
     * This contains all cached values used globally in the application.
     */
    private final CacheMap cacheMap = new CacheMap();
    // Root of the registry tree used by getValues and getKeys. Each RegistryKey holds its own
    // subKeys map and a values set.
    private Map<String, RegistryKey> registry_root = new HashMap<String, RegistryKey>();
    // Returned by getKeys whenever a path segment is missing. It has no elements, so sharing one
    // instance between calls has no effect on callers.
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    protected Set<SessionManagerListener> sessionListeners = new HashSet<SessionManagerListener>();
    protected Map<String, Set<String>> moduleWorkAreas = new HashMap<String, Set<String>>();
    // Names accepted by checkForManager. Subclasses reach and fill the same set through
    // getValidNames.
    private Set<String> validNames = new HashSet<String>();
    // Created lazily by getConnectionProperties. The per-thread naming context reads its
    // connection URL straight from this field, without going through that getter.
    private ConnectionProperties connectionProperties;

    // Registers a Synchronization on the current client transaction, so a transaction must be
    // available when the manager is built. The declared exceptions come from getTransaction and
    // registerSynchronization.
    protected AbstractSessionManager() throws SystemException, IllegalStateException, RollbackException
    {
        // releases the managers kept for the transaction once it completes
        Synchronization managerReleaseSync = new Synchronization()
        {
            public void beforeCompletion()
            {
            }

            // The status is ignored, so commit and rollback both release. managersToRelease is
            // thread-local, so only the managers deferred on the thread running this callback are
            // released.
            public void afterCompletion(int status)
            {
                for (OwnedManager manager : managersToRelease.get())
                {
                    try
                    {
                        releaseManager(manager.name, manager.manager);
                    }
                    catch (Exception ex)
                    {
                        // A failure is logged and the loop goes on, so one manager that cannot be
                        // removed does not keep the others alive.
                        LogUtilClient.error(LOGGER, String.format("Error while releasing manager %1$s", manager.name), ex);
                    }
                }
                // Dropping the thread-local gives the next transaction on this thread a fresh
                // empty list from initialValue.
                managersToRelease.remove();
            }
        };
        ClientTransactionManager.getTransaction().registerSynchronization(managerReleaseSync);
    }

    public ConnectionProperties getConnectionProperties()
    {
        if(connectionProperties == null)
        {
            connectionProperties = new ConnectionProperties();
        }
        return connectionProperties;
    }

    public boolean canCloseSession()
    {
        return true;
    }

    // Empties every registration, listener and override, so names can be registered again. The
    // registry and cache are also cleared, then this thread's naming context is closed; if no
    // context can be built, that step throws after the clearing is done. validNames, held managers
    // and callback queues stay as they are.
    public void clearSession() throws Exception
    {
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
        
        closeNamingContext();
    }

    /**
     * Used to register a session listener.
     */
    public void addSessionManagerListener(SessionManagerListener listener)
    {
        sessionListeners.add(listener);
    }

    /**
     * Used to remove an already registered session listener.
     */
    public void removeSessionManagerListener(SessionManagerListener listener)
    {
        sessionListeners.remove(listener);
    }

    /** 
     * Adds a listener to know when a new operation is registered.
     */
    public void addOperationRegisterListener(OperationRegisterListener listener)
    {
        operationListeners.add(listener);
    }

    /** 
     * Removes an already added listener to know when an operation is registered.
     */
    public void removeOperationRegisterListener(OperationRegisterListener listener)
    {
        operationListeners.remove(listener);
    }

    // Looks up className in the given map on each invocation rather than holding the instance, so
    // a proxy follows later overrides of the same name.
    private class InvocationHandlerImp implements InvocationHandler
    {
        private String className;
        private Map<String, ?> itemMap;
        InvocationHandlerImp(String className, Map<String, ?> map)
        {
            this.className = className;
            this.itemMap = map;
        }
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            Object instance = itemMap.get(className);
            try
            {
                return method.invoke(instance, args);
            }
            catch (InvocationTargetException ex)
            {
                // Unwraps the reflection wrapper so the caller gets the exception the target
                // method threw, not InvocationTargetException.
                throw ex.getCause();
            }
        }
    }

    /**
     * Used to register a created operation for later use.
     */
    public boolean registerOperation(String name, Operation operation)
    {
        // Returns false and changes nothing for an overridden name. Otherwise any earlier
        // operation under the name is replaced without clean() and listeners are told.
        if (!overriddenOperations.contains(name))
        {
            registeredOperations.put(name, operation);
            fireOperationRegisterEvent(name, operation);
            return true;
        }
        return false;
    }
    
    /**
     * Used to register a created workArea for later use.
      */
    
    public void registerWorkArea(String name, ClientWorkArea wa)
    {
        // No override check or listener event; a later call with the same name simply replaces the
        // work area.
        registeredWorkAreas.put(name, wa);
    }

    public void overrideOperation(String name, Operation operation)
    {
        // Identity check, so overriding with the instance already stored does nothing and does not
        // call clean() on the operation being kept.
        if (registeredOperations.get(name) == operation)
        {
            return;
        }
        // Marks the name as overridden, and cleans and removes the old operation before the new
        // one is stored and announced.
        overrideOperation(name);
        registeredOperations.put(name, operation);
        fireOperationRegisterEvent(name, operation);
    }

    private void overrideOperation(String name)
    {
        overriddenOperations.add(name);
        if (registeredOperations.containsKey(name))
        {
            Operation operation = registeredOperations.get(name);
            operation.clean();
            registeredOperations.remove(name);
        }
    }

    /**
     * Used to get operation by name.
     */
    public Operation getRegisterOperation(String className)
    {
        return createOperationProxy(Operation.class, className);
    }

    // The name is checked only here: unknown names give null. A proxy that was made succeeds or
    // fails per call, depending on what the map holds at that moment. The proxy implements only cl
    // and uses cl's class loader.
    protected <T> T createOperationProxy(Class<T> cl, String className)
    {
        if (registeredOperations.containsKey(className))
        {
            return (T) Proxy.newProxyInstance(cl.getClassLoader(), new Class[] {cl}, new InvocationHandlerImp(className, registeredOperations));
        }
        return null;
    }

    protected <T> T createWorkAreaProxy(Class<T> cl, String className)
    {
        if (registeredWorkAreas.containsKey(className))
        {
            return (T) Proxy.newProxyInstance(cl.getClassLoader(), new Class[] {cl}, new InvocationHandlerImp(className, registeredWorkAreas));
        }
        return null;
    }

    /**
     * Used to get workArea by name.
     */
    
    public ClientWorkArea getClientWorkArea (String className)
    {
        return createWorkAreaProxy(ClientWorkArea.class, className);
    }

    /**
     * Performs the actual login with the given user name and password.
     * @param userName the user name entered by the user.
     * @param password the password entered by the user.
     * @throws Exception
     */
    protected abstract void doLogin(String userName, char[] password) throws Exception;

    public void login(String userName, char[] password, Object serverConfig) throws Exception
    {
        // The state is Login while doLogin runs. On failure it becomes null rather than its
        // earlier value, and the exception is rethrown. serverConfig is not used here.
        sessionState = SessionState.Login;
        try
        {
            doLogin(userName, password);
        } catch (Exception ex)
        {
            sessionState = null;
            throw ex;
        }
    }

    public void preComponentInit() throws InitializationException
    {
        // preComponentInit and postComponentInit set Initializing then Working. No prior state is
        // checked, so callers decide the order.
        sessionState = SessionState.Initializing;
    }
    public void postComponentInit() throws InitializationException
    {
        sessionState = SessionState.Working;
    }

    /**
     * This method is used to logoff from the application.
     */
    public void logoff()
    {
        sessionState = SessionState.Logoff;
    }

    /**
     * This method is used to exit from the application.
     * @throws Exception
     */
    public void exit() throws Exception
    {
        sessionState = SessionState.Exiting;
    }

    /**
     * This method is used if user needs to continue working after choosing
     * for relogin.
     * @param password
     */
    public abstract void reLogin(char[] password);

    /**
     * Returns the class names of the client modules to initialize.
     * @throws Exception
     */
    public abstract List<String> getClientModuleClassNamesForInit() throws Exception;
    public abstract Set<String> getAllowedOperationNames(ClientModule module)  throws Exception;
    public abstract Set<String> getAllowedWorkAreaNames(ClientModule module)  throws Exception;

    // Listeners run in HashSet order after the map has already changed. An exception from a
    // listener leaves the registration in place and propagates to the caller.
    private void fireOperationRegisterEvent(String name, Operation operation)
    {
        for (OperationRegisterListener or : operationListeners)
        {
            or.operationRegistered(name, operation);
        }
    }

    /**
     * This method is used to add a cached value to this {@link #cacheMap CacheMap}.
     */
    public void putCacheValue(String cacheName, Object key, Object value, int cachePolicy, int cacheValue) throws CacheException
    {
        // The value is wrapped with its policy and policy value, and the wrapper's isExpired
        // decides when getCacheValue drops it.
        AbstractCacheValue cv = new InstanceCacheValue(value, cachePolicy, cacheValue);
        cacheMap.putCacheValue(cacheName, key, cv);
    }

    protected void clearCache()
    {
        cacheMap.clearAll();
    }

    public <K, V> V getCacheValue(String cacheName, K key) throws CacheException
    {
        AbstractCacheValue cv = cacheMap.getCacheValue(cacheName, key);
        if (cv == null)
        {
            return null;
        }
        // Expired entries are removed lazily on read. A missing entry, an expired one and a stored
        // null all come back as null.
        if (cv.isExpired())
        {
            cacheMap.removeCacheValue(cacheName, key);
            return null;
        }
        return (V) cv.getValue();
    }
    
    public void removeCacheValue(String cacheName, Object key)
    {
        cacheMap.removeCacheValue(cacheName, key);
    }

    public <E> Set<E> getCacheKeys(String cacheName)
    {
        return cacheMap.getCacheKeys(cacheName);
    }

    /**
     * This method is used to retrieve the values of the key at the path keyPath.
     * @param keyPath The key path
     * @return The set of values of the key at the path specified, Note: missing keys along the path are created
     */
    public <V> Set<V> getValues(String[] keyPath)
    {
        // Walks keyPath from the root. At the first missing segment, it and every later one are
        // created as empty keys, so a non-empty path exists after the call. Example: with only "a"
        // present, ["a","b","c"] finds a, creates b under a and c under b, and returns c's values
        // set itself, so adding to it stores values.
        Map<String, RegistryKey> prevSet = registry_root;
        RegistryKey key = null;
        for (int i = 0; i < keyPath.length; i ++)
        {
            key = prevSet.get(keyPath[i]);
            if (key == null)
            {
                // Shares i with the outer loop. It creates every remaining segment, then returns
                // the deepest new key's values instead of continuing the outer loop.
                while (i < keyPath.length)
                {
                    key = new RegistryKey();
                    prevSet.put(keyPath[i], key);
                    prevSet = key.subKeys;
                    i ++;
                }
                return (Set<V>) key.values;
            }
            prevSet = key.subKeys;
        }
        // Reached only when every segment already existed.
        return (Set<V>) key.values;
    }

    /**
     * This method is used to retrieve all keys available in the path keyPath. 
     * @param keyPath The key path
     * @return The array containing keys in the path specified, Note: that path has to exist or an empty array
     * will be returned
     */
    public String[] getKeys(String[] keyPath)
    {
        // Unlike getValues it creates nothing and returns the empty array at the first missing
        // segment. An empty keyPath gives the root's names. Only the final node's direct children
        // are listed, in HashMap order.
        Map<String, RegistryKey> subKeys = registry_root;
        for (String aKeyPath : keyPath)
        {
            RegistryKey key = subKeys.get(aKeyPath);
            if (key == null)
            {
                return EMPTY_STRING_ARRAY;
            }
            subKeys = key.subKeys;
        }
        Set<String> set = subKeys.keySet();
        String[] keys = new String[set.size()];
        set.toArray(keys);
        return keys;
    }

    /**
     * The method is used to get the internal cache map used to store cached values.
     */
    public CacheMap getCacheMap()
    {
        return cacheMap;
    }

    public void onBeforeComponentsLoad() throws Exception
    {
    }

    public void onAfterComponentsLoad()  throws Exception
    {
    }

    public void onBeforeComponentsInit()  throws Exception
    {
    }

    public void onAfterComponentsInit()  throws Exception
    {
    }

    public void onBeforeComponentsClear()
    {
    }

    public void onAfterComponentsClear()
    {
    }

    public boolean isOperationAllowedBySecurity(ClientModule module, String className)
    {
        // Keyed by the module's runtime class name, so each concrete module class needs its own
        // entry. An unknown module or name yields false.
        Set<String> set = moduleOperations.get(module.getClass().getName());
        return set != null && set.contains(className);
    }
    
    public boolean isWorkAreaAllowedBySecurity(ClientModule module, String className)
    {
        Set<String> set = moduleWorkAreas.get(module.getClass().getName());
        return set != null && set.contains(className);
    }
    
    public boolean checkForManager(String managerName)
    {
        return validNames.contains(managerName);
    }

    protected Set<String> getValidNames()
    {
        return validNames;
    }

    public SessionState getSessionState()
    {
        return sessionState;
    }

    // One manager held on a thread under a name. owners maps each requester to a Throwable whose
    // stack shows where it asked. timeout is the time the manager was last handed out, and the
    // leak check compares it against 300000 ms.
    private class OwnedManager
    {
        OwnedManager(String name, Object manager)
        {
            this.manager = manager;
            this.name = name;
        }
        Map<Object, Throwable> owners = new HashMap<Object, Throwable>();
        Object manager;
        long timeout = System.currentTimeMillis();
        String name;
    }
    // Per-thread name-to-manager map. releaseManagers removes an entry once its last owner is
    // gone.
    private ThreadLocal<Map<String, OwnedManager>> jndiMap = new ThreadLocal<Map<String, OwnedManager>>(){
        @Override
        protected Map<String, OwnedManager> initialValue()
        {
            return new HashMap<String, OwnedManager>();
        }
    };

    public <T> T getManager(String managerName, Object owner) throws Exception
    {
        LogUtilClient.debug(LOGGER, String.format("Requesting manager %1$s", managerName));
        long startTime = System.currentTimeMillis();
        try
        {
            return (T)getManagerPrivate(managerName, owner);
        }
        finally
        {
            // In a finally block, so the elapsed time is logged whether the lookup succeeds or
            // throws.
            LogUtilClient.debug(LOGGER, String.format("Total time to serve request for manager %1$s is %2$dms", managerName, System.currentTimeMillis() - startTime));
        }
    }
    public <T> T getManager(String managerName) throws Exception
    {
        // The owner is the top of this thread's RemoteCallUtil.ownersStack. Without one the
        // request is refused.
        if(RemoteCallUtil.ownersStack.get().isEmpty())
        {
            throw new Exception("There is no owner set for remote manager request");
        }
        Object owner = RemoteCallUtil.ownersStack.get().peek();
        return getManager(managerName, owner);
    }
    private Object getManagerPrivate(String managerName, Object owner) throws Exception
    {
        // Leak check. Outside a transaction, any held manager last served more than 300000 ms ago
        // logs every owner's request stack and throws with the last one as cause, even when a
        // different manager is requested. Example: a manager served at t=0 makes a request at
        // t=301000 fail.
        Map<String, OwnedManager> map = jndiMap.get();
        if(!map.isEmpty())
        {
            for (String name : map.keySet())
            {
                OwnedManager ownedManager = map.get(name);
                if (!ClientTransactionManager.inTransaction() && System.currentTimeMillis() - ownedManager.timeout > 300000)
                {
                    Throwable ex = null;
                    for (Throwable throwable : ownedManager.owners.values())
                    {
                        ex = throwable;
                        LogUtilClient.error(LOGGER, String.format("Possible manager leak: %1$s", name), ex);
                    }
                    if (ex != null)
                    {
                        throw new Exception(String.format("Possible manager leak: %1$s", name), ex);
                    }
                }
            }
        }
        // Records the current call stack as the marker stored for this owner; it is never thrown.
        Throwable ex = new Throwable("Recursive manager request");
        // Already held on this thread: every owner gets the same instance, and its timestamp is
        // refreshed.
        if(map.containsKey(managerName))
        {
            OwnedManager ownedManager = map.get(managerName);
            // A new owner keeps this call's stack. A repeat request by the same owner keeps the
            // first stack and only compares it with this one.
            if(!ownedManager.owners.containsKey(owner))
            {
                ownedManager.owners.put(owner, ex);
            }
            else
            {
                Throwable ex1 = ownedManager.owners.get(owner);
                // Stacks of different depth are both printed. At equal depth they are printed only
                // when a differing frame has another class or method, so frames that differ only
                // in line number print nothing. They can print once per such frame.
                if(ex1.getStackTrace().length != ex.getStackTrace().length)
                {
                    ex1.printStackTrace();
                    ex.printStackTrace();
                }
                else
                {
                    List<Integer> diffLines = new ArrayList<Integer>();
                    for(int i = 0; i < ex1.getStackTrace().length; ++i)
                    {
                        if(!ex1.getStackTrace()[i].toString().equals(ex.getStackTrace()[i].toString()))
                        {
                            diffLines.add(i);
                        }
                    }
                    for(Integer index: diffLines)
                    {
                        StackTraceElement el1 = ex1.getStackTrace()[index];
                        StackTraceElement el2 = ex.getStackTrace()[index];
                        if(!el1.getClassName().equals(el2.getClassName()) || !el1.getMethodName().equals(el2.getMethodName()))
                        {
                            ex1.printStackTrace();
                            ex.printStackTrace();
                        }
                    }
                }
            }
            LogUtilClient.debug(LOGGER, String.format("Manager found in already requested managers [%1$s]", managerName));
            ownedManager.timeout = System.currentTimeMillis();
            return ownedManager.manager;
        }

        // Fallback order: the subclass external cache first, then (in a transaction) a same-named
        // manager this thread deferred for release, then createNewInstance.
        Object result = getFromExternalCache(managerName);

        if (result == null)
        {
            if (ClientTransactionManager.inTransaction())
            {
                for (OwnedManager manager : managersToRelease.get())
                {
                    if (manager.name.equals(managerName))
                    {
                        // The loop breaks right after the removal, so the for-each never advances
                        // over the modified list.
                        managersToRelease.get().remove(manager);
                        result = manager.manager;
                        break;
                    }
                }
            }
            if (result == null)
            {
                result = createNewInstance(managerName);
            }
        }

        return putObjectIntoMap(managerName, owner, map, result, ex);
    }

    public void releaseManagers(Object owner) throws Exception
    {
        releaseManagers(owner, null);
    }

    private ThreadLocal<List<OwnedManager>> managersToRelease = new ThreadLocal<List<OwnedManager>>()
    {
        @Override
        protected List<OwnedManager> initialValue()
        {
            return new ArrayList<OwnedManager>();
        }
    };

    // Removes owner from every manager on this thread. Managers left without owners leave the map.
    // With ex null they are released now, or queued for afterCompletion inside a transaction. With
    // ex set they are only logged and dropped, without releaseManager. Managers still held by
    // other owners stay.
    public void releaseManagers(Object owner, AccessException ex) throws Exception
    {
        Map<String, OwnedManager> map = jndiMap.get();
        // Iterates a copy of the names because entries are removed during the loop.
        for(String name: new HashSet<String>(map.keySet()))
        {
            OwnedManager ownedManager = map.get(name);
            if(ownedManager.owners.remove(owner) != null)
            {
                LogUtilClient.debug(LOGGER, String.format("Releasing manager %1$s", name));
            }
            if(ownedManager.owners.isEmpty())
            {
                map.remove(name);
                if (ex == null)
                {
                    if (ClientTransactionManager.inTransaction())
                    {
                        managersToRelease.get().add(ownedManager);
                    } else
                    {
                        releaseManager(name, ownedManager.manager);
                    }
                } else
                {
                    LogUtilClient.error(LOGGER, String.format("Error while accessing manager %1$s", name), ex);
                }
            }
        }
    }

    protected void releaseManager(String managerName, Object manager) throws Exception {
        removeSessionBean(manager);
    }

    // For an EJBObject, stateless beans are left alone and others get remove(). Any other object
    // gets a public method annotated @Remove invoked with no arguments, if it has one.
    protected void removeSessionBean(Object manager) throws Exception
    {
        if(manager instanceof EJBObject)
        {
            EJBObject o = (EJBObject)manager;
            EJBMetaData meta = o.getEJBHome().getEJBMetaData();
            if(meta.isStatelessSession())
            {
                return;
            }
            o.remove();
        }
        else
        {
            callRemoveMethod(manager);
        }
    }

    // getMethods includes inherited public methods and has no fixed order, so with several @Remove
    // methods the one chosen is not defined.
    private Method getRemoveMethod(Object o)
    {
        for(Method m: o.getClass().getMethods())
        {
            Remove r = m.getAnnotation(Remove.class);
            if(r != null)
            {
                return m;
            }
        }
        return null;
    }

    private void callRemoveMethod(Object o) throws InvocationTargetException, IllegalArgumentException, IllegalAccessException
    {
        Method m = getRemoveMethod(o);
        if(m != null)
        {
            m.invoke(o);
        }
    }

    // Null means not found and sends getManagerPrivate on to its other sources.
    protected abstract Object getFromExternalCache(String managerName);

    protected abstract Object createNewInstance(String managerName) throws Exception;

    // Replaces any entry for the name with a fresh OwnedManager whose only owner is the requester,
    // timestamped now.
    private Object putObjectIntoMap(String managerName, Object owner, Map<String, OwnedManager> map, Object object, Throwable mark)
    {
        {
            OwnedManager ownedManager = new OwnedManager(managerName, object);
            map.put(managerName, ownedManager);
            ownedManager.owners.put(owner, mark);
            return ownedManager.manager;
        }
    }

    // Pushed and popped together with reportQueues, so both tops belong to the same innermost
    // callback queue.
    private ThreadLocal<Stack<CallbackQueue>> threadQueue = new ThreadLocal<Stack<CallbackQueue>>(){
        @Override
        protected Stack<CallbackQueue> initialValue()
        {
            return new Stack<CallbackQueue>();
        }
    };
    private ThreadLocal<Stack<Queue>> reportQueues = new ThreadLocal<Stack<Queue>>(){
        @Override
        protected Stack<Queue> initialValue()
        {
            return new Stack<Queue>();
        }
    };
    // Looks up "ConnectionFactory" in this thread's naming context. It opens a connection and a
    // non-transacted, auto-acknowledge session, and sends a temporary queue's messages to
    // listener. That queue becomes the client context's report queue. Calls may nest, and each one
    // must be matched by closeCallbackQueue on the same thread.
    public void openCallbackQueue(MessageListener listener) throws NamingException, JMSException {
        ConnectionFactory qcf = (ConnectionFactory)getNamingContext().lookup("ConnectionFactory");
        Connection connQueue = qcf.createConnection();
        Session sessionQueue = connQueue.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Queue tempQueue = sessionQueue.createTemporaryQueue();
        MessageConsumer messageConsumer = sessionQueue.createConsumer(tempQueue);
        messageConsumer.setMessageListener(listener);
        // The listener is set before start, so delivery begins with it in place.
        connQueue.start();
        CallbackQueue cbq = new CallbackQueue(connQueue, sessionQueue, messageConsumer);
        threadQueue.get().push(cbq);
        reportQueues.get().push(tempQueue);
        ClientContextFactory.getClientContext().setReportQueue(tempQueue);
    }
    public void closeCallbackQueue() throws JMSException {
        // With no open queue, Stack.pop below throws EmptyStackException after the report queue
        // has already been cleared.
        ClientContextFactory.getClientContext().setReportQueue(null);
        // Pops the innermost queue; outer queues opened earlier stay on the stack and the report
        // queue returns to the enclosing one.
        CallbackQueue cbq = threadQueue.get().pop();
        reportQueues.get().pop();
        if (!reportQueues.get().isEmpty())
        {
            ClientContextFactory.getClientContext().setReportQueue(reportQueues.get().peek());
        }
        if (cbq != null)
        {
            try
            {
                cbq.close();
            } finally
            {
                // Runs even if closing fails. Once the last queue is gone, both thread-locals are
                // dropped.
                if (threadQueue.get().isEmpty())
                {
                    threadQueue.remove();
                    reportQueues.remove();
                }
            }
        }
    }

    // Built on the first use on each thread from the connection URL, with discovery disabled. If
    // construction fails, the exception is printed and null is stored.
    private ThreadLocal<Context> threadJndi = new ThreadLocal<Context>()
    {
        @Override
        protected Context initialValue()
        {
            Hashtable env = new Hashtable();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jboss.naming.NamingContextFactory");
            env.put(Context.PROVIDER_URL, AbstractSessionManager.this.connectionProperties.getConnectionURL());
            env.put("jnp.disableDiscovery", true);
            InitialContext ctx = null;
            try
            {
                ctx = new InitialContext(env);
            }
            catch (NamingException ex)
            {
                ex.printStackTrace();
            }
            return ctx;
        }
    };
    // A null context is removed before throwing, so the next call on this thread tries to build
    // one again.
    public Context getNamingContext() throws NamingException
    {
        Context ctx = threadJndi.get();
        if (ctx == null)
        {
            threadJndi.remove();
            throw new NamingException("Naming context could not be created");
        }
        return ctx;
    }
    public void closeNamingContext() throws NamingException
    {
        getNamingContext().close();
        // Removing the context makes the next getNamingContext on this thread build a new one.
        threadJndi.remove();
    }

    // Null until the first login, and again after a failed one. Only the lifecycle methods above
    // change it.
    private SessionState sessionState;
}
