/*
 * Predicate that findEntities applies to each cached entity to choose which ones to return.
 */
package com.braritro.powerpro.agent.persistance;

public interface FinderExpression<E extends Entity> {

	public boolean acceptEntity(E entity);
}
