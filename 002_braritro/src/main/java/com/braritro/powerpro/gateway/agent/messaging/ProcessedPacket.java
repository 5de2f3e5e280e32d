/*
 * Carries one InfoPacket; Lombok generates accessors, equality, toString, a builder and an
 * all-arguments constructor.
 */
package com.braritro.powerpro.gateway.agent.messaging;

import com.braritro.powerpro.internet.mserver.InfoPacket;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class ProcessedPacket {
	private InfoPacket infoPacket;
}
