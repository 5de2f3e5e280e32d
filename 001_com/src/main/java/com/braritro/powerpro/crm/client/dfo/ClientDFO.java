package com.braritro.powerpro.crm.client.dfo;

import java.io.Serializable;

public class ClientDFO implements Serializable {
    public boolean isAllGroups() {
		return allGroups;
	}


	/**
	 * Defaults to false, so only the requested groups are loaded unless a caller asks for all of
	 * them.
	 */
	private boolean allGroups = false;

    /**
     * Set to true if all Client groups must be loaded
     */
	public void setAllGroups(boolean allGroups) {
		this.allGroups = allGroups;
	}
}
