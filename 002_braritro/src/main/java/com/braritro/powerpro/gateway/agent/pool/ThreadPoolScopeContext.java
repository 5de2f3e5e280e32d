/*
 * CDI context for the thread-pool scope that stores beans in the calling thread's map inside the
 * shared holder. A lookup returns the instance the thread already holds for the bean's class.
 * Otherwise the two-argument get creates one through the bean, records the bean, the context and
 * the instance, and returns it. The destroy method removes and destroys one instance if the
 * current thread holds it.
 */
package com.braritro.powerpro.gateway.agent.pool;

import java.io.Serializable;
import java.lang.annotation.Annotation;

import javax.enterprise.context.spi.Context;
import javax.enterprise.context.spi.Contextual;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;

public class ThreadPoolScopeContext implements Context, Serializable {

    private ThreadPoolContextHolder threadPoolContextHolder = ThreadPoolContextHolder.getInstance();

    public static ThreadPoolScopeContext THREAD_SCOPE_CONTEXT;

    public ThreadPoolScopeContext() {
        super();
        // Each construction overwrites this static field, so it refers to the most recently
        // created context.
        THREAD_SCOPE_CONTEXT = this;
    }

    @Override
    public <T> T get(Contextual<T> contextual) {
        Bean bean = (Bean) contextual;
        if (threadPoolContextHolder.getBeans().containsKey(bean.getBeanClass())) {
            return (T) threadPoolContextHolder.getBean(bean.getBeanClass()).instance;
        }

        // Without a creational context nothing is created, so an absent instance yields null.
        return null;
    }

    @Override
    public <T> T get(Contextual<T> contextual, CreationalContext<T> creationalContext) {
        Bean bean = (Bean) contextual;
        if (threadPoolContextHolder.getBeans().containsKey(bean.getBeanClass())) {
            return (T) threadPoolContextHolder.getBean(bean.getBeanClass()).instance;
        }

        T t = (T) bean.create(creationalContext);
        ThreadPoolContextHolder.ThreadPoolScopeInstance customInstance = new ThreadPoolContextHolder.ThreadPoolScopeInstance();
        customInstance.bean = bean;
        customInstance.ctx = creationalContext;
        customInstance.instance = t;
        threadPoolContextHolder.putBean(customInstance);

        return t;
    }

    @Override
    public Class<? extends Annotation> getScope() {
        return ThreadPoolScope.class;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    public void destroy(Object instance) {
        // Instances whose class has no entry on this thread are ignored.
        if(this.threadPoolContextHolder.getBeans().containsKey(instance.getClass())){
            this.threadPoolContextHolder.destroyBean(instance);
        }
    }
}
