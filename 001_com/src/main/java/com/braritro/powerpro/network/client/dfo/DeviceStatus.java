/*
 * Lists the assignment states a device search can select by.
 */
package com.braritro.powerpro.network.client.dfo;

public enum DeviceStatus {
	
	ALL,
	UNASSIGNED,
	ASSIGNED,
	ASSIGNED_ACTIVE,
	ASSIGNED_INACTIVE

}
