package com.braritro.powerpro.gateway.agent.messaging;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;

/**
 * Class used to store and deliver MessageScope instances
 */
public class MessageContextHolder {

    /**
     * Lazily created process-wide singleton. Creation is guarded by the synchronized
     * getInstance().
     */
    private static MessageContextHolder INSTANCE;

    /**
     * Each thread gets its own empty map on first access, so message-scoped beans are never shared
     * between threads.
     */
    private ThreadLocal<Map<Class<?>, MessageScopeInstance<?>>> map = new ThreadLocal<Map<Class<?>, MessageScopeInstance<?>>>() {
        @Override
        protected Map<Class<?>, MessageScopeInstance<?>> initialValue() {
            return new HashMap<Class<?>, MessageScopeInstance<?>>();
        }
    };

    private MessageContextHolder() {
        super();
    }

    public static synchronized MessageContextHolder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MessageContextHolder();
        }

        return INSTANCE;
    }

    /**
     * Returns all message scope instances of the current thread
     * @return
     */
    public Map<Class<?>, MessageScopeInstance<?>> getBeans() {
        return map.get();
    }

    /**
     * Returns message scope instance for specified class
     * @param cl Class object
     * @return
     */
    public <T> MessageScopeInstance getBean(Class<T> cl) {
        return getBeans().get(cl);
    }

    /**
     * Adds message scope instance to MessageContextHolder
     * @param customInstance message scope instance
     */
    public void putBean(MessageScopeInstance customInstance) {
        // Keyed by the runtime class of the instance, not by the bean class. A lookup by bean
        // class only matches when the two are the same class.
        getBeans().put(customInstance.instance.getClass(), customInstance);
    }

    /**
     * Destroys message scoped bean
     * @param instance bean instance that should be destroyed
     * @param <T> Generic class
     */
    <T> void destroyBean(T instance) {
        // Removes the entry before destroying, so the destroy callback cannot find the bean again
        // in this thread.
        Class<T> cl = (Class<T>) instance.getClass();
        MessageScopeInstance<T> scopeInstance = getBean(cl);
        getBeans().remove(cl);
        scopeInstance.bean.destroy(instance, scopeInstance.ctx);
    }

    /**
     * Message scope instance
     */
    public static class MessageScopeInstance<T> {
        /**
         * Holds what destroy needs: the bean, its creational context and the instance.
         */
        Bean<T> bean;
        CreationalContext<T> ctx;
        T instance;
    }
}
