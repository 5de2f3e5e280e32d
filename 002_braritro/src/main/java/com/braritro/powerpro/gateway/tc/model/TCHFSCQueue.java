/*
 * An hfsc qdisc that creates its own default TCHFSCClass when built and names that class's
 * sub-handle as the default.
 */
package com.braritro.powerpro.gateway.tc.model;

public class TCHFSCQueue extends TCQueue {

	private TCHFSCClass defaultClass;

	public TCHFSCQueue(String intfName, TrafficDirection direction) {
		super("hfsc", intfName);
		defaultClass = new TCHFSCClass(this, direction);
	}

	public TCHFSCQueue(TCClass parentClass, TrafficDirection direction) {
		super("hfsc", parentClass);
		this.defaultClass = new TCHFSCClass(this, direction);
	}

	@Override
	public String generateTCParams() {
		// Uses the bare handle number, not the full classid string.
		return super.generateTCParams() + " default " + defaultClass.getHandle();
	}

	public TCHFSCClass getDefaultClass() {
		return defaultClass;
	}
}
