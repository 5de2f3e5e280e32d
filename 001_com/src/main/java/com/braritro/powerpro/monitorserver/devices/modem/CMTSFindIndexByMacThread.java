/*
 * Finds the modem index for one MAC address on one CMTS and records it in a map that other tasks
 * share. run builds an SNMP parameter packet, either from the pool manager or by copying the
 * fallback CMTS packet. It points the packet at the request's IP address and passes it to
 * CMTSFindMonitor. The result is stored under that IP while the map's lock is held.
 */
package com.braritro.powerpro.monitorserver.devices.modem;

import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.request.DeviceRequestPacket;
import com.braritro.powerpro.monitorserver.snmp.PoolTaskThread;
import com.braritro.powerpro.monitorserver.snmp.SnmpPoolManager;

import java.util.Map;
import java.util.logging.Level;

public class CMTSFindIndexByMacThread extends PoolTaskThread
{

    private String mac;
    private final Map<String, Integer> modemIndexMap;
    private SnmpPoolManager snmpPoolManager;
    private DeviceOIDParameterPacket cmtsPacket;

    CMTSFindIndexByMacThread(String mac, DeviceRequestPacket packet, Map<String, Integer> modemIndexMap, SnmpPoolManager snmpPoolManager, DeviceOIDParameterPacket cmtsPacket)
    {
        super(packet,  0L);
        this.mac = mac;
        this.modemIndexMap = modemIndexMap;
        this.snmpPoolManager = snmpPoolManager;
        this.cmtsPacket = cmtsPacket;
    }

    @Override
    protected String getIdString()
    {
        // The class name is joined with the target IP, so tasks for different CMTS addresses get
        // different ids.
        return CMTSFindIndexByMacThread.class.getName() + getPacket().getIpAddress();
    }

    @Override
    public void run()
    {
        try
        {
            DeviceOIDParameterPacket packet;
            if (snmpPoolManager != null)
                packet = snmpPoolManager.constructDeviceOIDParameterPacket(getPacket().getDeviceId(), null, getPacket().getMarker());
            else
                packet = new DeviceOIDParameterPacket(cmtsPacket);

            // If no packet could be obtained, the task stops without writing to the map.
            if (packet == null) return;
            packet.setIpAddress(getPacket().getIpAddress());
            CMTSFindMonitor monitor = new CMTSFindMonitor(packet);
            synchronized (modemIndexMap)
            {
                // A null index, meaning the MAC was not found, is stored as well. After an
                // exception nothing is stored and the error is only logged.
                modemIndexMap.put(packet.getIpAddress(), monitor.findModemIndexByMac(mac));
            }
        } catch (Exception ex)
        {
            CMDeviceMonitoring.LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
