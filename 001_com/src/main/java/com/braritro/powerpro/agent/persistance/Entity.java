/*
 * Serializable object that FilePersistance caches and stores, indexed by the value of
 * getPrimaryKey.
 */
package com.braritro.powerpro.agent.persistance;

import java.io.Serializable;

public interface Entity extends Serializable {

	public Object getPrimaryKey();
}
