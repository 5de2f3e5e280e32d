/*
 * Callback that createHashTableElement invokes with each new element before indexing it.
 */
package com.braritro.powerpro.gateway.tc.model;

import java.io.IOException;

public interface HashTableListener {
	public void elementCreated(TCHashTableElement element) throws IOException;
}
