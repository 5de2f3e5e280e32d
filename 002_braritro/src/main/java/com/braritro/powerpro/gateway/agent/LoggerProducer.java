package com.braritro.powerpro.gateway.agent;

import java.util.logging.Logger;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

/**
 * Produces the java.util.logging Logger of the class it is injected into.
 */
public class LoggerProducer {

    @Produces
    public Logger getLogger(InjectionPoint injectionPoint) {
        // Uses the declaring class of the injected member, so each class gets a logger under its
        // own name.
        return Logger.getLogger(injectionPoint.getMember().getDeclaringClass().getName());
    }
}
