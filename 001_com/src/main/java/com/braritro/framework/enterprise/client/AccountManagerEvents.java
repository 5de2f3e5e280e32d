/*
 * Defines the event name strings used before and after removing an account.
 */
package com.braritro.framework.enterprise.client;

public interface AccountManagerEvents {
    public static final String BEFORE_REMOVE_ACCOUNT = "beforeRemoveAccount";
    public static final String AFTER_REMOVE_ACCOUNT = "afterRemoveAccount";
}
