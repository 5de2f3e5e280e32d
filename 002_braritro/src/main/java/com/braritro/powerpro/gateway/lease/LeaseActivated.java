/*
 * Event wrapping a lease; every getLease call returns a new copy.
 */
package com.braritro.powerpro.gateway.lease;

import lombok.Data;

@Data
public class LeaseActivated {
	private final Lease lease;

	public Lease getLease() {
		return new Lease(lease);
	}
}
