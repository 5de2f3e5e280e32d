/*
 * Extends an interface status packet with modem records: each registerModem call builds one record
 * and appends it in call order, and a repeated MAC becomes a separate entry.
 */
package com.braritro.powerpro.cablemodem.mserver;

import com.braritro.powerpro.monitoring.mserver.response.InterfaceStatusPacket;

import java.util.ArrayList;
import java.util.List;

public class CMTSInterfaceStatusPacket extends InterfaceStatusPacket {

    private List<CMTSModemInfo> modemsList = new ArrayList<>();

    public CMTSInterfaceStatusPacket(String marker) {
        super(marker);
    }

    public void registerModem(int downStreamIndex, int upstreamIndex, String mac, String ip, CmStatus status) {
        modemsList.add(CMTSModemInfo.builder().
                downstreamIndex(downStreamIndex).upstreamIndex(upstreamIndex).
                mac(mac).ip(ip).status(status).build());
    }

    public List<CMTSModemInfo> getModemsList() {
        // Returns the live list, so changes made by the caller alter this packet.
        return modemsList;
    }
}
