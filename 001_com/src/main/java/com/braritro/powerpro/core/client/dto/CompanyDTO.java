package com.braritro.powerpro.core.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

/**
 * Company providing a service; loaded by id.
 */
public class CompanyDTO extends IntegerIdDTO {
}
