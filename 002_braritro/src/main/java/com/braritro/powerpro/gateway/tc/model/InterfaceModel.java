package com.braritro.powerpro.gateway.tc.model;

import lombok.Getter;
import lombok.Setter;

/**
 * An interface of the traffic model with its root queue and the queue the flows are shaped on.
 */
@Getter
public class InterfaceModel {
	private final InterfaceType interfaceType;
	private final String name;
	/**
	 * Both queues stay null until they are set after construction.
	 */
	@Setter
	private TCQueue shaperQueue;
	@Setter
	private TCQueue rootQueue;

	public InterfaceModel(InterfaceType interfaceType, String name) {
		this.interfaceType = interfaceType;
		this.name = name;
	}
}
