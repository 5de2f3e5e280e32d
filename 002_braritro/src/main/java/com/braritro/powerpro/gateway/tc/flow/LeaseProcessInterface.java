package com.braritro.powerpro.gateway.tc.flow;

import com.braritro.powerpro.gateway.tc.model.TCClass;

/**
 * Callback for each tc class of a lease.
 */
public interface LeaseProcessInterface {

	/**
	 * The lease id comes with each class, not the lease object.
	 */
	void processClass(Long leaseId, TCClass tcClass);
}
