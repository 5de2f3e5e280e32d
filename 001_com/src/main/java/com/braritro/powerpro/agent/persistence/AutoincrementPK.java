/*
 * Generates a table's primary keys, seeded once with existing keys, then queried per key.
 */
package com.braritro.powerpro.agent.persistence;

public interface AutoincrementPK {

	public Object nextPK();

	public void initializePKGenerator(Object[] entitiesPK);
}
