/*
 * Carries one named event and an arbitrary payload object, both replaceable through setters;
 * because the class is Serializable, the payload must also be serializable for an event to be
 * serialized.
 */
package com.braritro.powerpro.monitoring.client;

import java.io.Serializable;

public class MonitoringEvent implements Serializable {
    private Object eventObject;
    private String eventName;

    public MonitoringEvent(String eventName, Object eventObject) {
        this.eventName = eventName;
        this.eventObject = eventObject;
    }

    public Object getEventObject() {
        return eventObject;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventObject(Object eventObject) {
        this.eventObject = eventObject;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
