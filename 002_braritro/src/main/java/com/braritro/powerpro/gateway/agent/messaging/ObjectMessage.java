/*
 * Holds a single object reference, set once through the constructor.
 */
package com.braritro.powerpro.gateway.agent.messaging;

public class ObjectMessage {
    private Object message;

    public ObjectMessage(Object message) {
        this.message = message;
    }
}
