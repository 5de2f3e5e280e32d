/*
 * Serializable per-channel readings (modulation, frequency, width, levels, SNR and error counts),
 * built through a Lombok builder or the all-fields constructor.
 */
package com.braritro.powerpro.cablemodem.mserver;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import java.io.Serializable;

@Builder
@AllArgsConstructor
@Data
public class ChannelInfo implements Comparable<ChannelInfo>, Serializable {

    int cmtsIndex;
    int cmIndex;
    private String name;
    private String modulation;
    private long frequency;
    private long width;
    private int powerLevel;
    private int transmitLevel;
    private int snr;
    private long correct;
    private long corrected;
    private long uncorrected;

    public ChannelInfo() {
    }

    @Override
    public int compareTo(ChannelInfo o) {
        // Orders by cmIndex alone, so two channels with the same cmIndex compare as 0 even when
        // their other fields differ.
        return cmIndex < o.cmIndex ? -1 : cmIndex == o.cmIndex ? 0 : 1;
    }

}
