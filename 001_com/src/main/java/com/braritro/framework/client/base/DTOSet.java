/*
 * Set form of the id-based DTO collection. It adds no behaviour of its own and only passes each
 * constructor, with its optional owner and ownership flag, to AbstractDTOCollection.
 */
package com.braritro.framework.client.base;

import java.util.Set;

public class DTOSet<E extends NumberIdDTO<N>, N extends Number> extends AbstractDTOCollection<E, N> implements
		Set<E>
{
	private static final long serialVersionUID = -6552331053504079606L;

	public DTOSet(Class<E> dtoClass, BaseDTO owner)
	{
		super(dtoClass,owner);
	}

	public DTOSet(Class<E> dtoClass)
	{
		super(dtoClass);
	}

    public DTOSet(Class<E> dtoClass, BaseDTO owner, boolean ownsTheObjects)
    {
        super(dtoClass, owner, ownsTheObjects);
    }

}
