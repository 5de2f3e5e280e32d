package com.braritro.powerpro.lan.mserver;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Key of one traffic counter: flow, direction and, for a lease, its row and MAC; marker tells a
 * restarted counter.
 */
@Data
@AllArgsConstructor
public class FlowStatsKey implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer flowId;
    private int direction;
    private String rowIdentifier;
    private String mac;
    /**
     * Part of equality, so counts under a new marker stay separate from those before the restart.
     */
    private long marker;
}
