/*
 * Exception for entity errors. It carries a cause, a message, or a cause with serializable params;
 * the last constructor builds its message with String.format, so args fill the format specifiers.
 */
package com.braritro.framework.client.base;

import com.braritro.framework.client.exception.BrariTroException;

import java.io.Serializable;

public class EntityException extends BrariTroException
{
	private static final long serialVersionUID = 3513708513782848048L;

	public EntityException(Throwable t)
	{
		super(t);
	}

	public EntityException(Throwable t, Serializable... params)
	{
		super(t, params);
	}

	public EntityException(String message)
	{
		super(message);
	}

	public EntityException(String message, Object... args)
	{
		super(String.format(message, args));
	}
}
