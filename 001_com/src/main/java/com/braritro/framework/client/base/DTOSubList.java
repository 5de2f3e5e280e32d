/*
 * Detached, ownerless list filled from a range of ids through addId, which skips null ids and ids
 * that change nothing.
 */
package com.braritro.framework.client.base;

import java.util.List;

@SuppressWarnings("all")
class DTOSubList<E extends NumberIdDTO<N>, N extends Number> extends DTOListImpl<E, N>
{
	private static final long serialVersionUID = 3660447536480949973L;

	@SuppressWarnings("unchecked")
	DTOSubList(Class<E> originalClass, List<N> idSubList)
	{
		super(originalClass, null);
		for (N id : idSubList)
		{
			addId(id);
		}
	}
}
