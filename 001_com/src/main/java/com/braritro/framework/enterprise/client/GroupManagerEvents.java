/*
 * Defines the event name strings used before and after removing a group.
 */
package com.braritro.framework.enterprise.client;

public interface GroupManagerEvents {
    public static final String BEFORE_REMOVE_GROUP = "beforeRemoveGroup";
    public static final String AFTER_REMOVE_GROUP = "afterRemoveGroup";
}
