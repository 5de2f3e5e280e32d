/*
 * Builds the tc arguments of an fw filter that sends packets carrying a firewall mark to its
 * class, with the mark itself used as the filter handle.
 */
package com.braritro.powerpro.gateway.tc.model;

/**
 * fw filter: packets with the firewall mark go to the class.
 */
public class TCFWFilter extends TCFilter {
	private int fwmark;

	public TCFWFilter(TCQueue parentQueue, TCClass flow, int pref) {
		super(parentQueue, flow, pref);
	}

	public void setFwmark(int fwmark) {
		this.fwmark = fwmark;
	}

	@Override
	protected boolean appendHandle() {
		return true;
	}

	@Override
	public String generateTCParams() {
		// The flow's handle names the target class.
		return super.generateTCParams() + " fw flowid " + getFlow().getHandleAsString();
	}

	@Override
	public String generateTCRemoveParams() {
		return super.generateTCRemoveParams() + " fw";
	}

	/**
	 * The mark is written in decimal, so the handle is 0 until setFwmark is called.
	 */
	@Override
	public String getHandleAsString() {
		return String.valueOf(fwmark);
	}
}
