/*
 * Event wrapping a lease and collecting text lines from observers; each non-empty contribution is
 * preceded by a blank line and a separator.
 */
package com.braritro.powerpro.gateway.lease;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class LeaseState {
	private final Lease lease;
	
	private List<String> stateLines = new ArrayList<String>();
	
	public Lease getLease() {
		return new Lease(lease);
	}
	
	public void appendStateLines(List<String> lines){
		if(lines == null || lines.isEmpty()) return;
		stateLines.add("");
		stateLines.add("--------------");
		stateLines.addAll(lines);
	}
}
