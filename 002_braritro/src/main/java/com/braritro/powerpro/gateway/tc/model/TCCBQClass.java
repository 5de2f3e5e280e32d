/*
 * A tc class whose parameters append cbq followed by the text its CBQFlowProperties builds.
 */
package com.braritro.powerpro.gateway.tc.model;

import com.braritro.powerpro.lan.mserver.CBQFlowProperties;

public class TCCBQClass extends TCClass {

	private CBQFlowProperties cbqFlowProperties;

	public TCCBQClass(TCObject parentObject, TrafficDirection direction) {
		super(parentObject, direction);
	}

	public TCCBQClass(TCObject parentObject, TrafficDirection direction, CBQFlowProperties cbqClassParams) {
		super(parentObject, direction);
		setCbqFlowProperties(cbqClassParams);
	}

	@Override
	public String generateTCParams() {
		// The properties must be set first; the two-argument constructor leaves them null.
		return super.generateTCParams() + " cbq " + cbqFlowProperties.generateTCParams();
	}

	public CBQFlowProperties getCbqFlowProperties() {
		return cbqFlowProperties;
	}

	public void setCbqFlowProperties(CBQFlowProperties cbqClassParams) {
		// Keeps its own CBQFlowProperties built from the argument rather than the caller's
		// instance; null clears it.
		if (cbqClassParams != null)
			this.cbqFlowProperties = new CBQFlowProperties(cbqClassParams);
		else
			this.cbqFlowProperties = null;
	}
}
