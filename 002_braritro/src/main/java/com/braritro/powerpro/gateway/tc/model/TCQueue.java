package com.braritro.powerpro.gateway.tc.model;

import com.braritro.powerpro.gateway.tc.TCQueueHandleUtil;

/**
 * A tc qdisc: at the root of an interface or under a class. Its handle is taken when it is built.
 */
public abstract class TCQueue extends TCObject {
	private final String type;
	private final String intfName;
	private int handle;

	protected TCQueue(String type, String intfName) {
		this(type, intfName, null);
	}

	/**
	 * The interface is the one of the parent class's queue.
	 */
	protected TCQueue(String type, TCClass parentClass) {
		this(type, parentClass.getParentQueue().getIntfName(), parentClass);
	}

	protected TCQueue(String type, String intfName, TCClass parentClass) {
		super(parentClass);
		this.type = type;
		this.intfName = intfName;
		// Every queue takes a handle on construction, even one that replaces it later, as
		// TCIngressQueue does; removeObject gives it back.
		this.handle = TCQueueHandleUtil.requestHandle();
	}

	public String getIntfName() {
		return intfName;
	}

	public int getHandle() {
		return handle;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}

	@Override
	public String getHandleAsString() {
		// Lowercase hex followed by a colon, e.g. handle 16 gives "10:".
		return String.format("%1$x:", handle);
	}

	@Override
	public String generateTCParams() {
		// Add arguments are the remove arguments plus the qdisc type, e.g. " dev eth0 root handle
		// 10: htb".
		return generateTCRemoveParams() + " " + type;
	}

	@Override
	public String generateTCRemoveParams() {
		return " dev " + intfName + (getParentObject() == null ? " root" : " parent " + getParentObject().getHandleAsString())
				+ " handle " + getHandleAsString();
	}

	@Override
	public void removeObject() {
		super.removeObject();
		TCQueueHandleUtil.releaseHandle(handle);
	}
}
