/*
 * Describes one cache change sent as a server event. The kind is one of the four constants and is
 * read back through getSender; the affected class name is read back through getEventName.
 */
package com.braritro.framework.client.cache;

import com.braritro.framework.events.client.BrariTroServerEvent;

public class CacheEvent extends BrariTroServerEvent{
	public static final String RESET_CACHE = "resetCache";
	public static final String MODIFY_BEAN = "modifyBean";
	public static final String BEFORE_REMOVE_BEAN = "beforeRemoveBean";
	public static final String REMOVE_BEAN = "removeBean";

	public CacheEvent(String event, Class<?> classType, Object key, Integer marker) {
		super(event, classType != null ? classType.getName() : null, marker, key );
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
	 * A null class name, as when the event was built with a null class, yields null, which the
	 * listener treats as a reset of every cache.
	 */
	public Class<?> getType() throws ClassNotFoundException {
		return getEventName()==null ? null : Class.forName(getEventName());
	}


}
