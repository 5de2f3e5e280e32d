/*
 * Callback contract: each call to processPacket hands the implementer one MessagePacket.
 */
package com.braritro.powerpro.syslog.server;

public interface SysLogPacketListener {

    public void processPacket(MessagePacket packet);
}
