/*
 * Serializable per-channel monitoring readings with Lombok accessors, sortable by channel index.
 */
package com.braritro.powerpro.cablemodem.mserver;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@NoArgsConstructor
public class ChannelMonitoringInfo implements Serializable, Comparable<ChannelMonitoringInfo> {

    long frequency;
    long width;
    int index;
    int powerLevel;
    int transmitLevel;
    int snr;
    long correct;
    long corrected;
    long uncorrected;
    long microReflections;

    public ChannelMonitoringInfo(ChannelMonitoringInfo original) {
        // Copies only index, frequency and width, so power, SNR, error counts and
        // micro-reflections start at zero.
        this(original.index, original.frequency);
        this.width = original.width;
    }

    public ChannelMonitoringInfo(int index, long frequency) {
        this.frequency = frequency;
        this.index = index;
    }

    @Override
    public int compareTo(ChannelMonitoringInfo o) {
        // The sign of the index difference sets the order: index 3 against 5 gives -2, so lower
        // indexes sort first.
        return this.index - o.index;
    }

}
