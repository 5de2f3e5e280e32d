/*
 * Holds a row's on/off state, with a sub-state and a stop state, over a time interval, and orders
 * instances by that interval.
 */
package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.framework.client.TimeInterval;
import com.braritro.framework.client.base.LongIdDTO;

public class RowStateDTO extends LongIdDTO implements Comparable<RowStateDTO> {

	private boolean state;
	private Integer subState;
	private TimeInterval interval;
	private Integer stopState;

	public RowStateDTO(Long id, boolean state, Integer subState, Long begin, Long end, Integer stopState) {
		this.state = state;
		this.subState = subState;
		// Null bounds stand for open ends at Long.MIN_VALUE and Long.MAX_VALUE.
		this.interval = new TimeInterval(begin == null ? Long.MIN_VALUE : begin, end == null ? Long.MAX_VALUE : end);
		this.stopState = stopState;
		this.setId(id);
	}

	public Integer getSubState() {
		return subState;
	}

	public TimeInterval getInterval() {
		return interval;
	}
	
	public Integer getStopState() {
		return stopState;
	}

	public boolean isActive() {
		return state;
	}

	@Override
	public int hashCode() {
		// Boolean.hashCode gives 1231 for true, so state true with subState 2 hashes to 37 + 20927
		// + 34 = 20998.
		return 37 + ((Boolean) state).hashCode() * 17 + (subState != null ? subState * 17 : 0);
	}

	@Override
	public int compareTo(RowStateDTO o) {
		return interval.compareTo(o.getInterval());
	}
}
