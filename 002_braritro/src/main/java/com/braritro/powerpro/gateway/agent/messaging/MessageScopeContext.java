package com.braritro.powerpro.gateway.agent.messaging;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.HashSet;

import javax.enterprise.context.spi.Context;
import javax.enterprise.context.spi.Contextual;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;

/**
 * This context implementation has peculiarity in that it doesn't keeps actual context data, but rather use thread
 * local MessageContextHolder.
 */
public class MessageScopeContext implements Context, Serializable {
    /**
     * Holder of the thread local message scope instances.
     */
    private MessageContextHolder messageContextHolder = MessageContextHolder.getInstance();

    /**
     * MessageScopeContext instance - this is stored in static field, so that it can be used from "outside"
     */
    static MessageScopeContext MESSAGE_SCOPE_CONTEXT;

    /**
     * Class instantiation - stores itself to static field
     */
    public MessageScopeContext() {
        // The last context created wins, and this method runs once from the extension.
        MESSAGE_SCOPE_CONTEXT = this;
    }

    @Override
    public <T> T get(Contextual<T> contextual) {
        Bean bean = (Bean) contextual;

        // Looks up by bean class, while putBean stores by the runtime class of the instance. The
        // two match for plain class beans.
        if (messageContextHolder.getBeans().containsKey(bean.getBeanClass())) {
            return (T) messageContextHolder.getBean(bean.getBeanClass()).instance;
        }

        return null;
    }

    @Override
    public <T> T get(Contextual<T> contextual, CreationalContext<T> creationalContext) {
        Bean bean = (Bean) contextual;

        if (messageContextHolder.getBeans().containsKey(bean.getBeanClass())) {
            return (T) messageContextHolder.getBean(bean.getBeanClass()).instance;
        }

        // Creates the instance and records it together with its creational context, so that
        // deactivate() can destroy it properly.
        T t = (T) bean.create(creationalContext);

        MessageContextHolder.MessageScopeInstance customInstance =
                new MessageContextHolder.MessageScopeInstance();
        customInstance.bean = bean;
        customInstance.ctx = creationalContext;
        customInstance.instance = t;
        messageContextHolder.putBean(customInstance);

        return t;
    }

    @Override
    public Class<? extends Annotation> getScope() {
        return MessageScope.class;
    }

    /**
     * Returns True.
     */
    @Override
    public boolean isActive() {
        // Always active. The scope is bounded by explicit deactivate() calls rather than by an
        // active state.
        return true;
    }

    /**
     * Kill all MessageScope beans in current thread
     */
    public void deactivate() {
        // Iterates over a copy of the keys, because destroyBean removes entries from the live map.
        for (Class<?> cl : new HashSet<Class<?>>(messageContextHolder.getBeans().keySet())) {
            messageContextHolder.destroyBean(messageContextHolder.getBeans().get(cl).instance);
        }
    }
}
