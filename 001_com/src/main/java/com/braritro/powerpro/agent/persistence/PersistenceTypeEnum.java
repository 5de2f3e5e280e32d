/*
 * Names the three storage kinds a persistence backend may use.
 */
package com.braritro.powerpro.agent.persistence;

public enum PersistenceTypeEnum {

	FILE, NO_SQL, SQL;

}
