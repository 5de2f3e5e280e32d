/*
 * Predicate for picking DTOs; the check may fail with DTOFindException.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.exception.DTOFindException;

public interface DTOFinderListener<E> {

	boolean isValid(E ready) throws DTOFindException;

}
