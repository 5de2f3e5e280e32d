/*
 * Subscribes this monitor to the given message processor under the empty key when it is
 * constructed.
 */
package com.braritro.powerpro.monitorserver.devices;

import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;

public class DTVCASDeviceMonitoring extends BaseDeviceMonitoring {

    public DTVCASDeviceMonitoring(MonitoringMessageProcessor msgProcessor) {
        msgProcessor.addListener("", this);
    }
}
