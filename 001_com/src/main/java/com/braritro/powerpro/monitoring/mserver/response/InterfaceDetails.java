/*
 * Holds one network interface's status and traffic counters. Lombok supplies accessors, a builder,
 * and equality over all fields.
 */
package com.braritro.powerpro.monitoring.mserver.response;

import java.io.Serializable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@Builder
public class InterfaceDetails implements Serializable, Comparable<InterfaceDetails> {
    private int index;
    private String description;
    private int type;
    private int operationalStatus;
    private int adminStatus;
    private long inDiscards;
    private long inErrors;
    private long outDiscards;
    private long outErrors;
    private long inOctets;
    private long outOctets;

    @Override
    public int compareTo(InterfaceDetails o) {
        // Orders by index alone, ascending: index 3 against 7 gives -1. Two entries with equal
        // index compare as 0 even when their counters differ, although equals checks every field.
        return index < o.index ? -1 : (index == o.index ? 0 : 1);
    }
}
