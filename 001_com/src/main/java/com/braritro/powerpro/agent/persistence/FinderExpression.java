package com.braritro.powerpro.agent.persistence;

/**
 * A predicate over entities of one table, evaluated in memory by findEntities.
 */
public interface FinderExpression<E extends Entity<?, ?>> {

	/**
	 * If entity matches the expression, return true, otherwise return false
	 *
	 * @param entity
	 *            The entity to be evaluated
	 */
	public boolean acceptEntity(E entity);

}
