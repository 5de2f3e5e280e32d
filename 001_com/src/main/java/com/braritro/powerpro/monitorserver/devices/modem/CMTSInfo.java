/*
 * Holds a CMTS IP with its uptime, modem status and last-update values.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

class CMTSInfo
{
    Long sysUpTime;
    Integer modemStatus;
    Long lastUpdate;
    String ip;

    CMTSInfo(String ip)
    {
        this.ip = ip;
    }
}
