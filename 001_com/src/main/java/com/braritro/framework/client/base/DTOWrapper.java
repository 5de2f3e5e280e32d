/*
 * Wraps one referenced value as a not-owned property registered under the wrapped class's name,
 * with its id kept under that same name. getValue resolves the value through getPropertyValue, and
 * setValueId uses putObjectValue, which drops the cached value when the id changes.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.exception.DTOFindException;

public abstract class DTOWrapper<T, K> extends BaseDTO
{

	private static final long serialVersionUID = 1335873889398097736L;

	private Class<T> typeClass;

	@SuppressWarnings("unchecked")
	protected DTOWrapper(Class<T> typeClass)
	{
		registerProperty(typeClass, typeClass.getName(), false);
		this.typeClass = typeClass;
	}

	public T getValue() throws DTOFindException
	{
		return (T) getPropertyValue(typeClass.getName());
	}

	public void setValueId(K id)
	{
		putObjectValue(typeClass.getName(), id);
	}

	public K getValueId()
	{
		return (K) getObjectValue(typeClass.getName());
	}

}
