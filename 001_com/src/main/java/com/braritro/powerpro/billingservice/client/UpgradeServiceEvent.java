/*
 * Serializable event carrying a service id, a row identifier, an override value and the time
 * interval for a service upgrade.
 */
package com.braritro.powerpro.billingservice.client;

import com.braritro.framework.client.TimeInterval;

import java.io.Serializable;

public class UpgradeServiceEvent implements Serializable {

    private Integer serviceId;
    private String rowIdentifier;
    private Integer override;
    private TimeInterval upgradeInterval;

    /**
     * All four values are set only here, since the class has no setters.
     */
    public UpgradeServiceEvent(Integer serviceId, String rowIdentifier, Integer override, TimeInterval upgradeInterval) {
        this.serviceId = serviceId;
        this.rowIdentifier = rowIdentifier;
        this.override = override;
        this.upgradeInterval = upgradeInterval;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public String getRowIdentifier() {
        return rowIdentifier;
    }

    public Integer getOverride() {
        return override;
    }

    public TimeInterval getUpgradeInterval() {
        return upgradeInterval;
    }
}
