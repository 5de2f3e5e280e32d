/*
 * Contract for a filter that is started and may throw any exception.
 */
package com.braritro.powerpro.gateway.filter;

public interface Filter {

    public abstract void start() throws Exception;
}
