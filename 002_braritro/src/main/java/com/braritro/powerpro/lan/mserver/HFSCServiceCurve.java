package com.braritro.powerpro.lan.mserver;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An HFSC service curve: optional burst rate umax for dmax, then the rate.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HFSCServiceCurve implements Serializable {
    private static final long serialVersionUID = 1L;
    private String umax;
    private String dmax;
    private String rate;

    @Override
    public String toString() {
        // dmax is printed only when umax is set. umax "1500b", dmax "10ms" and rate "1Mbit" give
        // "umax 1500b dmax 10ms rate 1Mbit", and without umax just "rate 1Mbit".
        return (umax != null ? "umax " + umax + " dmax " + dmax + " " : "") + "rate " + rate;
    }
}
