/*
 * A named RowStateDTO with no id and no stop state; its null bounds give an interval from
 * Long.MIN_VALUE to Long.MAX_VALUE.
 */
package com.braritro.powerpro.billingservice.client.dto;

public class ReadingDeviceStateDTO extends RowStateDTO {

	private String stateName;

	public ReadingDeviceStateDTO(boolean primaryState, Integer substate, String stateName) {
		super(null, primaryState, substate, null, null, null);
		this.stateName = stateName;
	}

	public String getStateName() {
		return stateName;
	}

}
