/*
 * Serializable request that carries a list of range ids and a start and end period given as long
 * values.
 */
package com.braritro.powerpro.internet.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IPAddressRequestParams implements Serializable {
	private List<Integer> rangesList = new ArrayList<Integer>();
	private long periodStart; 
	private long periodEnd;

	public  void setRangesList(Collection<Integer> ranges) {
		// Replaces the contents rather than the list, so the list returned by getRangesList stays
		// the same object and reflects later calls. A null collection throws NullPointerException
		// from addAll.
		rangesList.clear();
		rangesList.addAll(ranges);
	}
	
	public List<Integer> getRangesList() {
		return rangesList;
	}

	public long getPeriodStart() {
		return periodStart;
	}

	public void setPeriodEnd(long periodEnd) {
		this.periodEnd = periodEnd;
	}

	public void setPeriodStart(long periodStart) {
		this.periodStart = periodStart;
	}

	public long getPeriodEnd() {
		return periodEnd;
	}
}
