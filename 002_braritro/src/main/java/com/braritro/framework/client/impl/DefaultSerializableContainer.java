/*
 * Persists a tree of `DefaultSerializationNode` objects to a file under the user's home directory
 * with Java object serialization. The container is itself the root node: named root nodes are its
 * children. `read` replaces the name, children and values with the file's contents, and `write`
 * stores those three fields in that order, so both must keep the same sequence.
 */
package com.braritro.framework.client.impl;

import com.braritro.framework.client.base.SerializableNode;
import com.braritro.framework.client.base.SerializationContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class DefaultSerializableContainer extends DefaultSerializationNode implements SerializationContainer {
    /**
     * Both fields are transient because `write` stores only the three node fields and never the
     * container object itself.
     */
    private transient String fileName;
    private transient String path;

    public DefaultSerializableContainer(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }

    @Override
    public SerializableNode createRootNode(String name) {
        return createChild(name);
    }

    @Override
    public SerializableNode getRootNode(String name) {
        return getChild(name);
    }

    @Override
    public void read() {
        String userHomePath = System.getProperty("user.home");
        String pathSeparator = System.getProperty("file.separator");
        // For example, a home of `/home/u`, a path of `app` and a file name of `s.ser` resolve to
        // `/home/u/app/s.ser` with the platform separator.
        String fullPath = userHomePath + pathSeparator + path + pathSeparator;
        File tempFile = new File(fullPath);
        // Creates the directory even when only reading, so a missing folder is made on first
        // `read`.
        tempFile.mkdirs();

        String fileName = fullPath + this.fileName;
        File file = new File(fileName);
        if (!file.exists()) {
            m_name = "root";
            // With no file, the state resets to an empty node named `root`. Children created
            // before `read` are lost because the maps are replaced.
            m_childs = new HashMap<String, SerializableNode>();
            m_values = new HashMap<String, Serializable>();
            return;
        }

        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                ObjectInputStream oStream = new ObjectInputStream(stream);
                try {
                    m_name = (String) oStream.readObject();
                    // These casts are unchecked, so a file holding other map types still loads,
                    // and a wrong element type fails only later, when a caller uses it.
                    m_childs = (HashMap<String, SerializableNode>) oStream.readObject();
                    m_values = (HashMap<String, Serializable>) oStream.readObject();
                } finally {
                    oStream.close();
                }
            } finally {
                stream.close();
            }

        } catch (Exception e) {
            m_name = "root";
            m_childs = new HashMap<String, SerializableNode>();
            m_values = new HashMap<String, Serializable>();
        }
    }

    @Override
    public void write() throws IOException {
        String userHomePath = System.getProperty("user.home");
        String pathSeparator = System.getProperty("file.separator");
        String fullPath = userHomePath + pathSeparator + path + pathSeparator;
        File tempFile = new File(fullPath);
        tempFile.mkdirs();


        String fileName = fullPath + this.fileName;
        File file = new File(fileName);
        // `createNewFile` does nothing if the file exists; `FileOutputStream` then truncates it,
        // so each `write` replaces the whole file.
        file.createNewFile();
        FileOutputStream stream = new FileOutputStream(file);
        try {
            ObjectOutputStream oStream = new ObjectOutputStream(stream);
            try {
                oStream.writeObject(m_name);
                oStream.writeObject(m_childs);
                oStream.writeObject(m_values);
            } finally {
                // Closing the object stream also closes the file stream; the outer close then runs
                // again on an already closed `FileInputStream` and has no effect.
                oStream.close();
            }
        } finally {
            stream.close();
        }
    }

    @Override
    public void clear() {
        // Keeps `m_name` and drops all root nodes and values; the file changes only on the next
        // `write`.
        m_childs.clear();
        m_values.clear();
    }
}
