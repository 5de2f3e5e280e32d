/*
 * Persistent record whose non-null primaryKey indexes it; updateFields copies another instance's
 * fields into it.
 */
package com.braritro.powerpro.agent.persistence;

import java.io.Serializable;

public interface Entity<T extends Entity, PK> extends Serializable, Cloneable {

	public PK primaryKey();

	public void updateFields(T entity);

}
