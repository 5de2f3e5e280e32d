/*
 * Event name strings for a service upgrade and its rollback.
 */
package com.braritro.powerpro.billingservice.client;

public interface UpgradeServiceEvents {
    public final static String SERVICE_UPGRADED = "serviceUpgraded";
    public final static String SERVICE_UPGRADE_ROLLBACK = "serviceUpgradeRollback";
}
