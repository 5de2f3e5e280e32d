/*
 * The link filter in table 800:: that hashes packets into a TCDivisor's buckets, plus an index of
 * per-host TCHashTableElement entries keyed by bucket. The direction given at construction picks
 * the matched address and the hash key offset. createHashTableElement notifies a listener, files
 * each element by bucket and subscribes to its removal so the index drops it.
 */
package com.braritro.powerpro.gateway.tc.model;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.gateway.tc.TCException;
import com.braritro.powerpro.iptables.IPNetwork;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCHashTable extends TCU32Filter {
	private TCDivisor divisorFilter;
	private String hashKeyMask;

	public String getHashKeyMask() {
		return hashKeyMask;
	}

	public void setHashKeyMask(String hashKeyMask) {
		this.hashKeyMask = hashKeyMask;
	}

	public int getHashPosition() {
		return hashPosition;
	}

	public void setHashPosition(int hashPosition) {
		this.hashPosition = hashPosition;
	}

	private int hashPosition;
	private TrafficDirection direction;

	/**
	 * Bucket index to the elements in that bucket, in insertion order.
	 */
	private Map<Integer, List<TCHashTableElement>> hasTableElements = new HashMap<Integer, List<TCHashTableElement>>();

	public TCHashTable(TCDivisor divisorFilter) {
		// Leaves mask, position and direction unset; used by divisors built without a network.
		super(divisorFilter.getParentQueue(), null, divisorFilter.getPref());
		this.divisorFilter = divisorFilter;
	}

	public TCHashTable(TCDivisor divisorFilter, TrafficDirection direction) {
		super(divisorFilter.getParentQueue(), null, divisorFilter.getPref());
		this.divisorFilter = divisorFilter;
		this.direction = direction;

		// The range size is the mask: a /24 gives 255, formatted "0x000000ff", keeping the host
		// bits that index the buckets.
		int netSize = (int) (divisorFilter.getNetwork().getEnd() - divisorFilter.getNetwork().getBegin());
		this.hashKeyMask = String.format("0x%1$08x", netSize);

		switch (direction) {
		case DOWNLOAD:
			setDestIp(String.format("%1$s/%2$d", IPUtils.ipLongToString(divisorFilter.getNetwork().getBegin()),
					divisorFilter.getNetwork().getMaskBits()));
			// Offset 16 in the IPv4 header is the destination address and 12 the source, matching
			// the address chosen in each case.
			this.hashPosition = 16;
			break;
		case UPLOAD:
			setSourceIp(String.format("%1$s/%2$d", IPUtils.ipLongToString(divisorFilter.getNetwork().getBegin()),
					divisorFilter.getNetwork().getMaskBits()));
			this.hashPosition = 12;
			break;
		}
	}

	public void generateHashTableElements(HashTableListener listener)
			throws IOException, TCException, InvalidIPFormatException {
		IPNetwork network = divisorFilter.getNetwork();
		// One element per address, including begin and end, each with no flow class.
		for (long ip = network.getBegin(); ip <= network.getEnd(); ip++) {
			String strIp = IPUtils.ipLongToString(ip);
			createHashTableElement(listener, strIp, null);
		}
	}

	public TCHashTableElement createHashTableElement(HashTableListener listener, String ip, TCClass flow)
			throws IOException, TCException, InvalidIPFormatException {
		TCHashTableElement element = new TCHashTableElement(this, flow, ip, direction);
		// The listener sees the element before it is filed in a bucket.
		if (listener != null)
			listener.elementCreated(element);
		addHashElement(element);
		return element;
	}

	public void addHashElement(TCHashTableElement element) {
		Integer elementIndex = element.getTableIndex();
		List<TCHashTableElement> hashElementList = hasTableElements.get(elementIndex);
		if (hashElementList == null) {
			hashElementList = new ArrayList<TCHashTableElement>();
			hasTableElements.put(elementIndex, hashElementList);
		}
		hashElementList.add(element);
		// The sub-index is the element's position in its bucket list, 0 for the first.
		element.setSubIndex(hashElementList.indexOf(element));

		element.addRemoveListener(elementRemoveListener);
	}

	public List<TCHashTableElement> getTableElements(String ip) throws InvalidIPFormatException {
		long iplong = IPUtils.ipStringToLong(ip);
		// Addresses outside the network give null rather than an empty list.
		if (divisorFilter.getNetwork().contains(iplong))
			return getTableElements(TCHashTableElement.calculateTableIndex(ip, divisorFilter.getNetwork()));
		else
			return null;
	}

	public List<TCHashTableElement> getTableElements(int tableIndex) {
		// A bucket never used gives null; otherwise a copy, so callers cannot change the index.
		if (hasTableElements.containsKey(tableIndex))
			return new ArrayList<TCHashTableElement>(hasTableElements.get(tableIndex));
		else
			return null;
	}

	@Override
	public String generateTCParams() {
		// Example: " ht 800:: hashkey mask 0x000000ff at 12 link 1a:".
		return super.generateTCParams() + " ht 800:: hashkey mask " + hashKeyMask + " at " + hashPosition + " link "
				+ String.format("%1$x:", divisorFilter.getHandle());
	}

	public TCDivisor getDivisorFilter() {
		return divisorFilter;
	}

	private TCObjectRemoveListener elementRemoveListener = new TCObjectRemoveListener() {

		@Override
		public void objectRemoved(TCObject object) {
			if (!(object instanceof TCHashTableElement))
				return;
			TCHashTableElement element = (TCHashTableElement) object;
			List<TCHashTableElement> elementsList = hasTableElements.get(element.getTableIndex());
			if (elementsList != null)
				elementsList.remove(element);
		}
	};
}
