package com.braritro.framework.client.base;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

/**
 * A named tree node holding named children and values stored by property name. removeChildNode
 * returns this node, not the removed child, so calls can be chained. makeAsNode gives this node
 * the structure of srcNode, and the order of child nodes is not kept. Values put here travel with
 * the node when it is serialized.
 */
public interface SerializableNode extends Serializable {
	
	/**
	 * Get child node specified by name
	 * @param name the name of child node to process
	 * @return the child node
	 */
	public SerializableNode getChild(String name);
	
	/**
	 * Create child node with supplied name
	 * @param name the name of node to be create
	 * @return created node
	 */
	public SerializableNode createChild(String name);
	
	/**
	 * Remove child node specified by name
	 * @param name the name of child node to process
	 * @return this self-reference
	 */
	public SerializableNode removeChildNode(String name);

	/**
	 * Get all childs that belongs to this Node
	 * @return all childs of this node
	 */
	public Collection<?> getChilds();

	/**
	 * Get array of child node names
	 * @return the array of child node names
	 */
	public Set<String> getChildNames();
	
	/**
	 * Set the name of node
	 * @param name the name of node to set
	 */
	public void setName(String name);

	/**
	 * Get name of this node
	 * @return the name of this node
	 */
	public String getName();
	
	/**
	 * Get the node value by supplied property
	 * @param property the string value, that specifies the 
	 * property of searched node
	 * @return the node value specified by property
	 */
	public Object getValue(String property);
	
	/**
	 * Put the value to the node storage
	 * @param property the property that uniquelly specifies the
	 * value to store
	 * @param value the value to store
	 */
	public void putValue(String property, Object value);
	
	/**
	 * Get array of value keys
	 * @return the array of keys that contains in node storage
	 */
	public Set<String> getValueKeys();
	
	/**
	 * Make this node as src node. This src node will be prototyped by this node.
	 * The realization doesn't care about childNodes order.
	 * @param srcNode - the node which will be has the same structure as src node
	 */
	public void makeAsNode(SerializableNode srcNode); 
	
}
