package com.braritro.framework.enterprise.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

/**
 * Work area of a UI module.
 */
public class WorkAreaDTO extends IntegerIdDTO {
}
