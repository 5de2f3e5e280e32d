/*
 * Collection of DTOs with numeric ids that can also be queried and changed by id. It also reports
 * its DTO class, filters its elements through a DTOFinderListener, updates from collections of
 * elements to add and remove, and drops cached objects.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.exception.DTOFindException;

import java.io.Serializable;
import java.util.Collection;

public interface DTOCollection<E extends NumberIdDTO<N>, N extends Number> extends Serializable, Collection<E> {

	Collection<N> getAllId();

	E getById(N id) throws DTOFindException;

	boolean containsId(N id);

	boolean removeAllById(DTOCollection<E, N> collection);

	boolean removeAllById(Collection<N> collection);

	boolean retainAllById(DTOCollection<E, N> collection);

	boolean retainAllById(Collection<N> collection);

	void addAllId(Collection<N> collection);

	boolean removeById(N id);

	boolean addId(N id);

	Class<?> getDtoClass();

	void updateCollection(Collection<? extends E> col);

	void updateCollection(Collection<? extends E> toAdd, Collection<? extends E> toRemove);

	<EL extends E> Collection<EL> findElements(DTOFinderListener<E> finder);

	void clearCachedObjects();

	void setPropertyName(String propertyName);

}
