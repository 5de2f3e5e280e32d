/*
 * Wraps a cache notification as a server event in which a type is passed along as its class name.
 * The four string constants identify the kind of change. The is* methods compare getSender()
 * against those constants, and getType turns the stored name back into a Class.
 */
package com.braritro.framework.cache.client;

import com.braritro.framework.events.client.BrariTroServerEvent;

public class CacheEvent extends BrariTroServerEvent {
    public final static String RESET_CACHE = "resetCache";
    public final static String MODIFY_BEAN = "modifyBean";
    public final static String BEFORE_REMOVE_BEAN = "beforeRemoveBean";
    public final static String REMOVE_BEAN = "removeBean";

    /**
     * A null type is passed on as a null name, so getType later returns null rather than
     * attempting a class lookup.
     */
    public CacheEvent(String event, Class<?> type, Object data, Integer requestUID) {
        super(event, type!=null ? type.getName() : null, requestUID, data);
    }

    public boolean isResetCache() {
       return getSender().equals(RESET_CACHE);
    }

    public boolean isModifyBean() {
        return getSender().equals(MODIFY_BEAN);
    }

    public boolean isRemoveBean() {
        return getSender().equals(REMOVE_BEAN);
    }

    public boolean isBeforeRemoveBean() {
        return getSender().equals(BEFORE_REMOVE_BEAN);
    }

    /**
     * The name is resolved with Class.forName, so a class that is not loadable from here raises
     * ClassNotFoundException.
     */
    public Class<?> getType() throws ClassNotFoundException {
        return getEventName()==null ? null : Class.forName(getEventName());
    }
}
