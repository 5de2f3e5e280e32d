package com.braritro.framework.client.base;

import java.util.EventObject;

/**
 * The source is the DTO that was modified.
 */
public class ObjectChangedEvent extends EventObject {

	/**
	 * The modified DTO is the source; EventObject rejects a null source.
	 */
	public ObjectChangedEvent(Object source) {
		super(source);
	}
}
