package com.braritro.powerpro.gateway.tc.model;

import com.braritro.powerpro.gateway.tc.TCQueueHandleUtil;

/**
 * The ingress qdisc of an interface (handle ffff:).
 */
public class TCIngressQueue extends TCQueue {

	public TCIngressQueue(String intfName) {
		super("ingress", intfName);
		// ffff: is fixed; the handle taken from the list is given back.
		if (getHandle() > 0)
			TCQueueHandleUtil.releaseHandle(getHandle());
		setHandle(0xffff);
	}

	@Override
	public String generateTCParams() {
		return " dev " + getIntfName() + " handle " + getHandleAsString() + " ingress";
	}

	@Override
	public String generateTCRemoveParams() {
		// Ingress has no parent or separate type, so add and delete take the same arguments.
		return generateTCParams();
	}
}
