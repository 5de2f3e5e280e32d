package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.BaseDTO;

/**
 * Link record of an IP device.
 */
public class IPDeviceLinkDTO extends BaseDTO {
}
