/*
 * Keeps a separate map for each thread, from a bean's runtime class to that bean, its creational
 * context and its instance, so a thread-pool scope can reuse and later destroy those instances.
 * One shared holder is created lazily under a lock, but each thread sees only its own map.
 */
package com.braritro.powerpro.gateway.agent.pool;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;

public class ThreadPoolContextHolder {

    public static class ThreadPoolScopeInstance<T> {

        Bean<T> bean;

        CreationalContext<T> ctx;

        T instance;

    }
    private static ThreadPoolContextHolder INSTANCE;
    /**
     * Each thread starts with its own empty HashMap, so entries put on one thread are invisible on
     * the others.
     */
    private ThreadLocal<Map<Class<?>, ThreadPoolScopeInstance<?>>> map;

    private ThreadPoolContextHolder() {
        map = new ThreadLocal<Map<Class<?>, ThreadPoolScopeInstance<?>>>() {

            @Override
            protected Map<Class<?>, ThreadPoolScopeInstance<?>> initialValue() {
                return new HashMap<>();
            }
        };
    }

    public static synchronized ThreadPoolContextHolder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ThreadPoolContextHolder();
        }

        return INSTANCE;
    }

    public Map<Class<?>, ThreadPoolScopeInstance<?>> getBeans() {
        return map.get();
    }

    public <T> ThreadPoolScopeInstance getBean(Class<T> cl) {
        return getBeans().get(cl);
    }

    public void putBean(ThreadPoolScopeInstance customInstance) {
        // The key is the instance's concrete class, so a second instance of the same class
        // replaces the first entry.
        getBeans().put(((ThreadPoolScopeInstance<?>) customInstance).instance.getClass(), customInstance);
    }

    <T> void destroyBean(T instance) {
        Class<T> cl = (Class<T>) instance.getClass();
        ThreadPoolScopeInstance<T> scopeInstance = (ThreadPoolScopeInstance<T>) getBean(cl);
        getBeans().remove(cl);
        // The entry is removed before the bean is destroyed, and the calling thread must hold an
        // entry for this class.
        scopeInstance.bean.destroy(instance, scopeInstance.ctx);
    }
}
