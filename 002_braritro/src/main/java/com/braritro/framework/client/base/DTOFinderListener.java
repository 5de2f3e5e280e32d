package com.braritro.framework.client.base;

/**
 * Predicate for DTOCollection.findElements; true keeps the element.
 */
public interface DTOFinderListener<E> {

	boolean isValid(E ready);

}
