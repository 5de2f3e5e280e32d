/*
 * Registers the thread-pool scope annotation as a non-normal, non-passivating scope before
 * discovery, then adds its context after discovery, so beans with that scope resolve per thread.
 */
package com.braritro.powerpro.gateway.agent.pool;

import java.io.Serializable;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.BeforeBeanDiscovery;
import javax.enterprise.inject.spi.Extension;

public class ThreadPoolScopeExtension implements Extension, Serializable {

    public void addScope(@Observes BeforeBeanDiscovery event) {
        event.addScope(ThreadPoolScope.class, false, false);
    }

    public void registerContext(@Observes AfterBeanDiscovery event) {
        event.addContext(new ThreadPoolScopeContext());
    }
}
