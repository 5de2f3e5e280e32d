/*
 * A tc class whose parameters append hfsc followed by text its HFSCClassDescriptor builds for this
 * class; the descriptor starts null and must be set first.
 */
package com.braritro.powerpro.gateway.tc.model;

public class TCHFSCClass extends TCClass {

	private HFSCClassDescriptor hfscParams;

	public TCHFSCClass(TCObject parentObject, TrafficDirection direction) {
		super(parentObject, direction);
	}

	@Override
	public String generateTCParams() {
		return super.generateTCParams() + " hfsc " + hfscParams.generateParamsString(this);
	}

	public HFSCClassDescriptor getHfscParams() {
		return hfscParams;
	}

	public void setHfscParams(HFSCClassDescriptor hfscParams) {
		this.hfscParams = hfscParams;
	}
}
