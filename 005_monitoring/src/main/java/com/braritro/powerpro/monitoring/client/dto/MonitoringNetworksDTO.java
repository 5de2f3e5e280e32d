/*
 * Declares no members; it only adds a distinct type over IntegerIdDTO.
 */
package com.braritro.powerpro.monitoring.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

public class MonitoringNetworksDTO extends IntegerIdDTO {
}
