package com.braritro.powerpro.lan.mserver;

import java.io.Serializable;

/**
 * Shaping parameters of one direction of a flow, written out as tc class parameters.
 */
public abstract class FlowProperties implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Returns the parameter text of one tc class, without the command words around it.
     */
    public abstract String generateTCParams();
}
