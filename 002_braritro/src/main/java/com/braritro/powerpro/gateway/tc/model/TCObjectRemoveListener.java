/*
 * Callback that is passed a TCObject once it has been removed.
 */
package com.braritro.powerpro.gateway.tc.model;

public interface TCObjectRemoveListener {

	void objectRemoved(TCObject object);
}
