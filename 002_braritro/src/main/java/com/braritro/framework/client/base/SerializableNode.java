/*
 * Contract for a serializable named node that forms a tree, holding child nodes by name and
 * serializable values under string keys.
 */
package com.braritro.framework.client.base;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

public interface SerializableNode extends Serializable {
    
    public SerializableNode getChild(String nodeName);
    
    public SerializableNode removeChildNode(String nodeName);
    
    public Collection<?> getChilds();
    
    public Set<String> getChildNames();
    
    public void setName(String nodeName);
    
    public String getName();
    
    /**
     * T is inferred from the caller's target type, so call sites need no explicit cast.
     */
    public <T extends Serializable> T getValue(String key);
    
    public void putValue(String key, Serializable value);
    
    public Set<String> getValueKeys();
    
    public SerializableNode createChild(String childName);
    
    public void makeAsNode(SerializableNode finalNode );
}
