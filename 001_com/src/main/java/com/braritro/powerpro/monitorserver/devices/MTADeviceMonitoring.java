/*
 * Once injection is done, registers this monitor with the injected message processor under
 * "MTADeviceDTO"; all packet handling is inherited from BaseDeviceMonitoring.
 */
package com.braritro.powerpro.monitorserver.devices;

import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;

import javax.annotation.PostConstruct;

import org.picocontainer.annotations.Inject;

public class MTADeviceMonitoring extends BaseDeviceMonitoring {

    @Inject
    private MonitoringMessageProcessor msgProcessor;

    @PostConstruct
    public void start() {
        msgProcessor.addListener("MTADeviceDTO", this);
    }
}
