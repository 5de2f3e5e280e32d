/*
 * Adds a message-queue check to pooled device tasks; here the check reports false.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.monitoring.mserver.request.DeviceRequestPacket;

import java.sql.SQLException;

import javax.naming.NamingException;

public abstract class BaseMonitoringThread<T extends DeviceRequestPacket> extends PoolTaskThread<T>
{
    public BaseMonitoringThread(T packet, long timeout) throws NamingException
    {
        super(packet, timeout);
    }


    /**
     * Always returns false and ignores originalTimeOut; subclasses may override it.
     */
    protected boolean checkMessageQueue(long originalTimeOut) throws SQLException, NamingException
    {
        return false;
    }


}
