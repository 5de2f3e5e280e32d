package com.braritro.powerpro.network.client;

/**
 * Device manager events
 */
public interface DeviceManagerEvents {
    /**
     * New device DTO created.
     */
    String NEW_NETWORK_DEVICE = "newNetworkDevice";

    /**
     * Generate options list for newly created DTO.
     */
    String GENERATE_NETWORK_DEVICE = "generateNetworkDevice";

    /**
     * Event raised after configuring device.
     */
    String NETWORK_DEVICE_CONFIGURED = "networkDeviceConfigured";

    /**
     * Raised after device DTO's are removed.
     */
    String AFTER_REMOVE_NETWORK_DEVICE = "afterRemoveNetworkDevice";

    /**
     * Raised before device DTO's are removed.
     */
    String BEFORE_REMOVE_NETWORK_DEVICE = "beforeRemoveNetworkDevice";

    /**
     * Raised before device DTO is modified.
     */
    String BEFORE_MODIFY_NETWORK_DEVICE = "beforeModifyNetworkDevice";


    /**
     * Attach device to row.
     */
    String ATTACH_DEVICE_TO_ROW = "attachDeviceToRow";

    /**
     * Detach device from row.
     */
    String DETACH_DEVICE_FROM_ROW = "detachDeviceToRow";

    /**
     * Update device to row attachment.
     */
    String UPDATE_DEVICE_ROW_ATTACHMENT = "updateDeviceRowAttachment";
}
