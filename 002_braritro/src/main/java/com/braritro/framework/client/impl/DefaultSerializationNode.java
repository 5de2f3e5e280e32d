/*
 * An in-memory tree node that holds a name, child nodes keyed by name, and `Serializable` values
 * keyed by string. All three sit in `HashMap`s that subclasses such as the file-backed container
 * may replace wholesale.
 */
package com.braritro.framework.client.impl;

import com.braritro.framework.client.base.SerializableNode;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultSerializationNode implements SerializableNode {
    private final static long serialVersionUID = -8597850983263814155L;
    protected Map<String, SerializableNode> m_childs;
    protected Map<String, Serializable> m_values;
    protected String m_name;

    /**
     * `m_name` stays null until it is set.
     */
    public DefaultSerializationNode() {
        m_childs = new HashMap<String, SerializableNode>();
        m_values = new HashMap<String, Serializable>();
    }

    public DefaultSerializationNode(String name) {
        m_childs = new HashMap<String, SerializableNode>();
        m_values = new HashMap<String, Serializable>();
        m_name = name;
    }

    @Override
    public SerializableNode getChild(String name) {
        return m_childs.get(name);
    }

    @Override
    public Collection<SerializableNode> getChilds() {
        // Like `getChildNames` and `getValueKeys`, this returns the map's live view, so removing
        // an element through it changes this node.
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
    public <T extends Serializable> T getValue(String key) {
        // This cast is unchecked: a value of the wrong type throws `ClassCastException` only where
        // the caller assigns the result.
        return (T) m_values.get(key);
    }

    @Override
    public void putValue(String key, Serializable value) {
        m_values.put(key, value);
    }

    @Override
    public SerializableNode createChild(String name) {
        DefaultSerializationNode node = new DefaultSerializationNode(name);
        // An existing child with the same name is replaced, and its subtree is dropped.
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
        return m_childs.remove(name);
    }
}
