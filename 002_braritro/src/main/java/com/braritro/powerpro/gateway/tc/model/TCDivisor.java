/*
 * A u32 filter that declares a hash table sized from a network. It reserves its handle from
 * TCHashHandlesUtil, derives the divisor from the address range, creates a companion TCHashTable
 * in the constructor, and returns the handle on removal.
 */
package com.braritro.powerpro.gateway.tc.model;

import com.braritro.powerpro.gateway.tc.TCException;
import com.braritro.powerpro.gateway.tc.TCHashHandlesUtil;
import com.braritro.powerpro.iptables.IPNetwork;

public class TCDivisor extends TCU32Filter {
	private int divisor;
	private IPNetwork network;
	private Integer handle;
	private TCHashTable hashTable;

	public void setNetwork(IPNetwork network) {
		this.network = network;
	}

	public void setHandle(Integer handle) {
		this.handle = handle;
	}

	public TCHashTable getHashTable() {
		return hashTable;
	}

	public TCDivisor(TCQueue parentQueue, IPNetwork network, int pref, TrafficDirection direction) throws TCException {
		// Defaults the hash list type to 2.
		this(parentQueue, network, 2, pref, direction);
	}

	public TCDivisor(TCQueue parentQueue, IPNetwork network, int type, int pref, TrafficDirection direction)
			throws TCException {
		super(parentQueue, null, pref);
		this.handle = TCHashHandlesUtil.requestHashList(network, type, parentQueue.getHandle());
		// Stored as end - begin, for example 255 for a /24; generateTCParams adds one to declare
		// 256 buckets.
		this.divisor = (int) (network.getEnd() - network.getBegin());
		this.network = network;
		hashTable = new TCHashTable(this, direction);
	}

	/**
	 * Builds a table of a given size with no network, no reserved handle, and a TCHashTable that
	 * has no direction.
	 */
	public TCDivisor(TCQueue parentQueue, int pref, int divisor) throws TCException {
		super(parentQueue, null, pref);
		this.divisor = divisor;
		hashTable = new TCHashTable(this);
	}

	@Override
	protected boolean appendHandle() {
		// The divisor's own handle must appear in the add command.
		return true;
	}

	@Override
	public String generateTCParams() {
		return super.generateTCParams() + " divisor " + (divisor + 1);
	}

	public int getDivisor() {
		return divisor;
	}

	public Integer getHandle() {
		return handle;
	}

	@Override
	public String getHandleAsString() {
		// Hex with a trailing colon, so handle 26 gives "1a:".
		return String.format("%1$x:", this.handle);
	}

	public IPNetwork getNetwork() {
		return network;
	}

	@Override
	public void removeObject() {
		super.removeObject();
		TCHashHandlesUtil.releaseHashList(handle);
	}
}
