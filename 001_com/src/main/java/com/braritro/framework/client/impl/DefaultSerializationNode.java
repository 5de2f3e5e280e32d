/*
 * Holds one node of a serializable tree: a name, child nodes keyed by name and arbitrary values
 * keyed by string. makeAsNode merges another node's content into this one.
 */
package com.braritro.framework.client.impl;

import com.braritro.framework.client.base.SerializableNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultSerializationNode implements SerializableNode {

    private static final long serialVersionUID = -8597850983263814155L;

    protected String m_name;

    /**
     * Keyed by child name, so createChild with a name already in use replaces the earlier child.
     */
    protected Map<String, SerializableNode> m_childs = new HashMap<String, SerializableNode>();

    protected Map<String, Object> m_values = new HashMap<String, Object>();

    public DefaultSerializationNode() {

    }

    public DefaultSerializationNode(String name) {
        m_name = name;
    }

    @Override
    public SerializableNode getChild(String name) {
        return m_childs.get(name);
    }

    @Override
    public Collection<SerializableNode> getChilds() {
        // Returns a live view of the map, so removing through it also removes the child from this
        // node.
        return m_childs.values();
    }

    @Override
    public Set<String> getChildNames() {
        return m_childs.keySet();
    }

    @Override
    public void setName(String name) {
        m_name = name;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public Object getValue(String key) {
        return m_values.get(key);
    }

    @Override
    public void putValue(String key, Object value) {
        m_values.put(key, value);
    }

    @Override
    public SerializableNode createChild(String name) {
        DefaultSerializationNode node = new DefaultSerializationNode(name);
        m_childs.put(name, node);
        return node;
    }

    @Override
    public void makeAsNode(SerializableNode node) {
        m_name = node.getName();

        for (String childName : node.getChildNames()) {
            m_childs.put(childName, node.getChild(childName));
        }

        for (String valueKey : node.getValueKeys()) {
            m_values.put(valueKey, node.getValue(valueKey));
        }

    }

    @Override
    public Set<String> getValueKeys() {
        return m_values.keySet();
    }

    @Override
    public SerializableNode removeChildNode(String name) {
        // Returns the removed child, or null when no child had that name.
        return m_childs.remove(name);
    }

}
