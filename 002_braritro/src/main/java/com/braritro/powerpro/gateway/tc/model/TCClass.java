/*
 * Base for tc classes under a queue or another class. Each takes a sub-handle from
 * TCQueueHandleUtil under its enclosing queue's handle at construction and gives it back on
 * removal, and it tracks the filters attached to it. getParentQueue walks up through parent
 * classes to the first TCQueue, which supplies the device name and handle prefix for the add and
 * remove parameters.
 */
package com.braritro.powerpro.gateway.tc.model;

import com.braritro.powerpro.gateway.tc.TCQueueHandleUtil;
import com.braritro.powerpro.lan.mserver.FlowDescriptor;

import java.util.ArrayList;
import java.util.List;

public abstract class TCClass extends TCObject {
	private FlowDescriptor flowDescription;
	private TrafficDirection direction;
	private List<TCFilter> filters = new ArrayList<TCFilter>();
	private int handle;

	/**
	 * Keeps the filter list to live filters by dropping each one when it reports its removal.
	 */
	private TCObjectRemoveListener filterRemoveListener = new TCObjectRemoveListener() {

		@Override
		public void objectRemoved(TCObject object) {
			if (object instanceof TCFilter)
				filters.remove(object);
		}
	};

	protected TCClass(TCObject parentObject, TrafficDirection direction) {
		super(parentObject);
		this.direction = direction;
		// Requests from the enclosing queue, so classes nested under classes share that queue's
		// numbering.
		this.handle = TCQueueHandleUtil.requestSubHandle(getParentQueue().getHandle());
	}

	public int getHandle() {
		return handle;
	}

	public void setHandle(int handle) {
		this.handle = handle;
	}

	public void addFilter(TCFilter filter) {
		filter.addRemoveListener(filterRemoveListener);
		filters.add(filter);
	}

	@Override
	public String generateTCParams() {
		// Adding names the direct parent, which may be a class, while removal below always names
		// the queue.
		return " dev " + getParentQueue().getIntfName() + " parent " + getParentObject().getHandleAsString()
				+ " classid " + getHandleAsString();
	}

	@Override
	public String generateTCRemoveParams() {
		return " dev " + getParentQueue().getIntfName() + " parent " + getParentQueue().getHandleAsString()
				+ " classid " + getHandleAsString();
	}

	public TrafficDirection getDirection() {
		return direction;
	}

	public void setDirection(TrafficDirection direction) {
		this.direction = direction;
	}

	public FlowDescriptor getFlowDescription() {
		return flowDescription;
	}

	public void setFlowDescription(FlowDescriptor flowDescription) {
		this.flowDescription = flowDescription;
	}

	public List<TCFilter> getFlowFilters() {
		// Returns the live list, not a copy.
		return filters;
	}

	@Override
	public String getHandleAsString() {
		// The queue prefix is joined to the decimal handle, so a queue string "1:" and handle 12
		// give "1:12".
		return getParentQueue().getHandleAsString() + handle;
	}

	public TCQueue getParentQueue() {
		TCObject parent = getParentObject();
		if (parent instanceof TCClass)
			return ((TCClass) parent).getParentQueue();
		else
			return (TCQueue) parent;
	}

	@Override
	public void removeObject() {
		super.removeObject();
		// The sub-handle goes back to the pool only after the base removal has run.
		TCQueueHandleUtil.releaseSubHandle(getParentQueue().getHandle(), handle);
	}
}
