package com.braritro.powerpro.service.client.dto;

import java.io.Serializable;

/**
 * Property of a service operation, used by filters and service properties.
 */
public class OperationPropertyDTO implements Serializable {
}
