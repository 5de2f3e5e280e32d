/*
 * A per-host u32 filter placed in one bucket of a divisor's hash table. It matches a single
 * address as /32, destination or source according to direction, and its handle comes from the
 * divisor handle and the bucket index.
 */
package com.braritro.powerpro.gateway.tc.model;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.iptables.IPNetwork;

public class TCHashTableElement extends TCU32Filter {
	private TCHashTable hashTable;
	private int tableIndex;

	public static int calculateTableIndex(String ip, IPNetwork network) throws InvalidIPFormatException {
		return (int) (IPUtils.ipStringToLong(ip) & (0xFFFFFFFFL ^ network.getNetworkMask()));
	}

	public void setTableIndex(int tableIndex) {
		this.tableIndex = tableIndex;
	}

	/**
	 * Leaves the index at 0 and sets no address; setTableIndex supplies the bucket.
	 */
	public TCHashTableElement(TCHashTable hashTable, TCClass flow) throws InvalidIPFormatException {
		super(hashTable.getParentQueue(), flow, hashTable.getPref());
		this.hashTable = hashTable;
	}

	public TCHashTableElement(TCHashTable hashTable, TCClass flow, String ip, TrafficDirection direction)
			throws InvalidIPFormatException {
		super(hashTable.getParentQueue(), flow, hashTable.getPref());

		switch (direction) {
		case DOWNLOAD:
			setDestIp(ip + "/32");
			break;
		case UPLOAD:
			setSourceIp(ip + "/32");
			break;
		}
		this.hashTable = hashTable;
		this.tableIndex = calculateTableIndex(ip, hashTable.getDivisorFilter().getNetwork());
	}

	public int getTableIndex() {
		return tableIndex;
	}

	@Override
	protected void filterTypeAppended(StringBuilder buf) {
		super.filterTypeAppended(buf);
		// The ht clause puts the entry into its bucket rather than the root table.
		buf.append(" ht ").append(getHandleAsString());
	}

	@Override
	public String generateTCRemoveParams() {
		return super.generateTCRemoveParams();
	}

	@Override
	public String getHandleAsString() {
		// Divisor handle 26 and index 37 give "1a:25:".
		return String.format("%1$x:%2$x:", hashTable.getDivisorFilter().getHandle(), tableIndex);
	}
}
