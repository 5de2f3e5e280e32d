package com.braritro.framework.client.base;

import java.util.EventListener;

/**
 * Told when a DTO, or an object it owns, is modified.
 */
public interface ObjectChangedListener extends EventListener {

	/**
	 * The changed DTO is read back with event.getSource().
	 */
	public void objectChanged(ObjectChangedEvent event);
}
