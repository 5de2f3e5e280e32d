/*
 * Contract for a work area that can be cleaned and can initialize its requirements, returning a
 * boolean.
 */
package com.braritro.framework.client.base;

@SuppressWarnings({"ClassMayBeInterface"})
public interface ClientWorkArea {
    void clean();

    /**
     * Initializes the current workarea
     */
    boolean initializeRequirements();
}
