package com.braritro.framework.client.base;

import java.io.IOException;

/**
 * A store of named root nodes that is read and written as a whole.
 */
public interface SerializationContainer {

	public SerializableNode createRootNode(String name);

	public SerializableNode getRootNode(String name);

	public void read();

	/**
	 * Writes every root node at once; an I/O failure reaches the caller.
	 */
	public void write() throws IOException;

	public void clear();
}
