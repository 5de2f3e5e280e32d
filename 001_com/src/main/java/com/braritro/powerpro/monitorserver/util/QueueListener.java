/*
 * Callback contract: each call to processPacket hands the implementer one InfoPacket.
 */
package com.braritro.powerpro.monitorserver.util;

import com.braritro.powerpro.internet.mserver.InfoPacket;

public interface QueueListener {
    
    public void processPacket(InfoPacket packet);

}
