/*
 * Collection of NumberIdDTO elements that can also be handled by numeric id. It supports adding,
 * removing and retaining by id, looking up an element by id (which may throw DTOFindException),
 * finding elements through a listener, and updating or clearing the cached objects behind the ids.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.exception.DTOFindException;

import java.io.Serializable;
import java.util.Collection;

public interface DTOCollection<E extends NumberIdDTO<N>, N extends Number> extends Serializable,
		Collection<E>
{

	Collection<N> getAllId();

	public E getById(N id) throws DTOFindException;

	public boolean containsId(N id);

	public boolean removeAllById(DTOCollection<E, N> c);

	public boolean removeAllById(Collection<N> idCollection);

	public boolean retainAllById(DTOCollection<E, N> c);

	public boolean retainAllById(Collection<N> idCollection);

	public void addAllId(Collection<N> idCollection);

	public boolean removeById(N id);

	public boolean addId(N id);

	public Class<?> getDtoClass();

	public void updateCollection(Collection<? extends E> collection);

	public void updateCollection(Collection<? extends E> collection, Collection<? extends E> element);

	public <EL extends E> Collection<EL> findElements(DTOFinderListener<E> handler)
			throws DTOFindException;

	void clearCachedObjects();

	void setPropertyName(String string);

}
