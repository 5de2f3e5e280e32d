/*
 * Event name strings raised around task handling for contract rows.
 */
package com.braritro.powerpro.billingservice.client;

public interface TaskManagerEvents {
    public final static String CONTRACTROW_CONFIGURED = "contractRowConfigured";
    public static final String ROW_CONFIG_CHECKED = "rowConfigChecked";
    public static final String TASK_PERFORMED = "taskPerformed";
}
