package com.braritro.framework.client.history;

import java.io.Serializable;

/**
 * This interface represents the supposed primary key for a history based DTO. This
 * included a normal id, and an expiry column.
 */
public interface HistoryPKBase<ID, EXPIRING> extends Serializable {

	/**
	 * Key parts shared by the Long and Date expiring variants.
	 */
	public ID getId();
	
	public EXPIRING getExpiring();
	
}
