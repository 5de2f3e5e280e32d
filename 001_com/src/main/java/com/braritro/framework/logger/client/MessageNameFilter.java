/*
 * Holds an immutable logger-name criterion with an include flag, and is serializable so it can
 * travel inside MessageQueryFilter.
 */
package com.braritro.framework.logger.client;

import java.io.Serializable;

public class MessageNameFilter implements Serializable {
    private String  name;
    private boolean include;

    public MessageNameFilter(String name, boolean include) {
        this.name = name;
        this.include = include;
    }

    public String getName() {
        return name;
    }

    public boolean isInclude() {
        return include;
    }
}
