package com.braritro.powerpro.gateway.agent.messaging;

import java.io.Serializable;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.BeforeBeanDiscovery;
import javax.enterprise.inject.spi.Extension;

/**
 * CDI <code>extension</code> registering the message scope and its context.
 */
public class MessageScopeExtension implements Extension, Serializable {
    /**
     * Register <code>MessageScope</code> scope
     *
     * @param event <code>BeforeBeanDiscovery</code> event
     */
    public void addScope(@Observes BeforeBeanDiscovery event) {
        // The scope is not normal, so beans are injected directly without client proxies, and not
        // passivating.
        event.addScope(MessageScope.class, false, false);
    }

    /**
     * Register <code>MessageScopeContext</code> context
     *
     * @param event <code>AfterBeanDiscovery</code> event
     */
    public void registerContext(@Observes AfterBeanDiscovery event) {
        // This constructor also publishes the static MESSAGE_SCOPE_CONTEXT.
        event.addContext(new MessageScopeContext());
    }
}
