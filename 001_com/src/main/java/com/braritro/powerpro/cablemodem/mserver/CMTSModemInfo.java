package com.braritro.powerpro.cablemodem.mserver;

import java.io.Serializable;

import lombok.Builder;
import lombok.Data;

/**
 * One modem seen on a CMTS: its primary downstream and upstream interfaces, MAC, IP and status.
 */
@Data
@Builder
public class CMTSModemInfo implements Serializable {
    /**
     * ifIndex of the modem's downstream and upstream interfaces on the CMTS.
     */
    private int downstreamIndex;
    private int upstreamIndex;
    private String mac;
    private String ip;
    private CmStatus status;
}
