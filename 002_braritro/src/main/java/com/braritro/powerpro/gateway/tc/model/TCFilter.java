/*
 * Base for filters on a TCQueue. A filter built with a flow class registers with that class, and
 * its add parameters hold device, parent queue, protocol, pref and, when the subclass allows it,
 * the handle.
 */
package com.braritro.powerpro.gateway.tc.model;

public abstract class TCFilter extends TCObject {
	private int pref;
	private TCClass flow;

	public TCFilter(TCQueue parentQueue, TCClass flow, int pref) {
		super(parentQueue);
		this.flow = flow;
		// Registration also subscribes the class to this filter's removal.
		if (flow != null)
			flow.addFilter(this);
		setPref(pref);
	}

	protected abstract boolean appendHandle();

	@Override
	public String generateTCParams() {
		StringBuilder builder = new StringBuilder();
		builder.append(" dev ").append(getParentQueue().getIntfName());
		builder.append(" parent ").append(getParentQueue().getHandleAsString());
		builder.append(" protocol ip ");
		builder.append(" pref ").append(pref);
		if (appendHandle()) {
			String strHandle = getHandleAsString();
			// A null handle string is left out rather than written as text.
			if (strHandle != null) {
				builder.append(" handle ").append(strHandle);
			}
		}
		return builder.toString();
	}

	@Override
	public String generateTCRemoveParams() {
		return " dev " + getParentQueue().getIntfName() + " parent " + getParentQueue().getHandleAsString()
				+ " protocol ip  pref " + pref + " handle " + getHandleAsString();
	}

	public TCClass getFlow() {
		return flow;
	}

	public TCQueue getParentQueue() {
		return (TCQueue) getParentObject();
	}

	public int getPref() {
		return pref;
	}

	public void setPref(int pref) {
		this.pref = pref;
	}
}
