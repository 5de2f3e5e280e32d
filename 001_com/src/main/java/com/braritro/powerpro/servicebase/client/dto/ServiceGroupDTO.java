package com.braritro.powerpro.servicebase.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

/**
 * Group a service belongs to.
 */
public class ServiceGroupDTO extends IntegerIdDTO {
}
