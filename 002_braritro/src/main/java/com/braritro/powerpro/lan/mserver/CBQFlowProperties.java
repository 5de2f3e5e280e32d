/*
 * Holds the parameters of one CBQ class and writes them as a tc parameter string. The copy
 * constructor carries over every field. The Lombok equals and hashCode leave the superclass out.
 */
package com.braritro.powerpro.lan.mserver;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Parameters of a CBQ class.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class CBQFlowProperties extends FlowProperties {
    private static final long serialVersionUID = 1L;
    private String bandwidth;
    private String rate;
    private String weight;
    private Integer prio;
    private boolean bounded;
    private boolean isolated;

    public CBQFlowProperties(String bandwidth, String rate, String weight) {
        this.bandwidth = bandwidth;
        this.rate = rate;
        this.weight = weight;
    }

    /**
     * Reuses the three-argument constructor for bandwidth, rate and weight, then copies the other
     * three fields.
     */
    public CBQFlowProperties(CBQFlowProperties other) {
        this(other.bandwidth, other.rate, other.weight);
        this.prio = other.prio;
        this.bounded = other.bounded;
        this.isolated = other.isolated;
    }

    @Override
    public String generateTCParams() {
        // Example: bandwidth 10Mbit, rate 2Mbit, no weight, prio 3 and bounded give "bandwidth
        // 10Mbit rate 2Mbit prio 3 allot 1514 avpkt 1000 bounded".
        StringBuilder buf = new StringBuilder();
        buf.append("bandwidth ").append(bandwidth).append(" rate ").append(rate);
        if (weight != null)
            buf.append(" weight ").append(weight);
        if (prio != null)
            buf.append(" prio ").append(prio);
        // allot and avpkt are fixed and always written, between prio and the bounded and isolated
        // flags.
        buf.append(" allot 1514 avpkt 1000");
        if (bounded)
            buf.append(" bounded");
        if (isolated)
            buf.append(" isolated");
        return buf.toString();
    }
}
