package com.braritro.framework.client.cache;

/**
 * Lets an object drop its references to owner objects on request.
 */
public interface OwnedInstance {

	/**
	 * Removes from this object all references to other (owner) objects.
	 */
	public void cleanupOwnerReferences();
}
