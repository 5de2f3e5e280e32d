/*
 * Stores connection settings as string entries in a map, with the name and connection URL under
 * fixed keys and reached through typed getters and setters. Equality and hash code depend only on
 * those two entries, so other keys never affect them, and toString shows only the name.
 */
package com.braritro.framework.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Used for carrying connection properties.
 */
public class ConnectionProperties extends HashMap<String, String> {

    private static final String NAME = "name";
    private static final String CONNECTION_URL = "connectionURL";

    /**
     * Empty
     * constructor.
     */
    public ConnectionProperties() {
        super();
    }

    /**
     * Constructor from the map.
     *
     * @param m the map supplied
     */
    public ConnectionProperties(Map<String, String> m) {
        super(m);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ConnectionProperties) {
            ConnectionProperties config = (ConnectionProperties) obj;
            // Each of the two values matches when both are null or both are equal strings; e.g.
            // two instances with the same name and no URL set are equal.
            return (getName() == null && config.getName() == null || getName() != null && getName().equals(config.getName()))
                    && (getConnectionURL() == null && config.getConnectionURL() == null || getConnectionURL() != null && getConnectionURL().equals(config.getConnectionURL()));
        } else
            return false;
    }

    @Override
    public int hashCode() {
        return (getName() != null ? getName().hashCode() : 0) + (getConnectionURL() != null ? getConnectionURL().hashCode() : 0);
    }

    public String getName() {
        return get(NAME);
    }

    public String getConnectionURL() {
        return get(CONNECTION_URL);
    }

    public void setName(String name) {
        put(NAME, name);
    }

    public void setConnectionURL(String connectionURL) {
        put(CONNECTION_URL, connectionURL);
    }
}
