/*
 * Persists a tree of named nodes to a file under the user's home directory using Java object
 * serialization, with this container acting as the root. read loads the root's name, child map and
 * value map, and write stores them in the same order, so the whole tree travels with the maps.
 * Root nodes are ordinary children of the container.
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
import java.util.HashMap;

public class DefaultSerializableContainer extends DefaultSerializationNode implements SerializationContainer {

    /**
     * Transient so the location stays out of the serialized form if the container object itself is
     * serialized.
     */
    transient String fileName;
    transient String path;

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
        // Example: a user.home of /home/u, a path of app/cfg and a separator of / give
        // /home/u/app/cfg/, and the file name is appended directly after it.
        String fullPath = userHomePath + pathSeparator + path + pathSeparator;
        File tempFile = new File(fullPath);

        // Creates any missing folders; the returned flag is ignored, so existing folders are fine.
        tempFile.mkdirs();

        String fileName = fullPath + this.fileName;

        File file = new File(fileName);

        // A missing file starts an empty tree named root instead of failing.
        if (!file.exists()) {
            m_name = "root";
            m_childs = new HashMap<String, SerializableNode>();
            m_values = new HashMap<String, Object>();
            return;
        }

        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                ObjectInputStream oStream = new ObjectInputStream(stream);
                try {
                    // Reading must follow the order write uses. The casts check only String and
                    // HashMap at runtime, not the map entry types.
                    m_name = (String) oStream.readObject();
                    m_childs = (HashMap<String, SerializableNode>) oStream.readObject();
                    m_values = (HashMap<String, Object>) oStream.readObject();
                } finally {
                    oStream.close();
                }
            } finally {
                stream.close();
            }
        } catch (Exception ex) {
            m_name = "root";
            m_childs = new HashMap<String, SerializableNode>();
            m_values = new HashMap<String, Object>();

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

        // Only makes sure the file exists; the output stream below replaces any earlier content.
        file.createNewFile();

        FileOutputStream stream = new FileOutputStream(file);
        try {
            ObjectOutputStream oStream = new ObjectOutputStream(stream);
            try {
                oStream.writeObject(m_name);
                oStream.writeObject(m_childs);
                oStream.writeObject(m_values);
            } finally {
                oStream.close();
            }
        } finally {
            stream.close();
        }
    }

    @Override
    public void clear() {
        // The root name is kept and only children and values are dropped; nothing reaches disk
        // until write is called.
        m_childs.clear();
        m_values.clear();
    }

}
