/*
 * Adds a boxed configuration id to the IP device holder, and it stays null until it is set.
 */
package com.braritro.powerpro.internet.client.dfo;

public class SNMPNetDeviceDFO extends IPNetDeviceDFO {

    private Integer configId;

    public Integer getConfigId() {
        return configId;
    }

    public void setConfigId(Integer configId) {
        this.configId = configId;
    }

}
