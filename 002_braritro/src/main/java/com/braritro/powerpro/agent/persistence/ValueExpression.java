/*
 * Derives a value of any type from one entity.
 */
package com.braritro.powerpro.agent.persistence;

public interface ValueExpression<E extends Entity<?,?>> {

    Object value(E entity);
}
