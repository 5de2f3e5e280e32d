/*
 * Takes ping requests and runs each one as a task in a pool. Ping type 1 gets an ICMP ping task;
 * other types get an SNMP ping task when the device has SNMP settings, with ICMP as the fallback.
 * Tasks are found again by the id the task classes build, so removal and expiry extension need the
 * same packet fields as creation. Server properties must be injected before start creates the
 * pool.
 */
package com.braritro.powerpro.monitorserver.icmp;

import com.braritro.powerpro.agent.pool.PoolTask;
import com.braritro.powerpro.monitoring.mserver.request.ServerPingPacket;
import com.braritro.powerpro.monitorserver.MonitoringManager;
import com.braritro.powerpro.monitorserver.ServerProperties;
import com.braritro.powerpro.monitorserver.dto.SnmpConfigsDTO;
import com.braritro.powerpro.monitorserver.snmp.SnmpPingThread;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.picocontainer.annotations.Inject;

public class PingPoolManager
{

    private static final Logger logger = Logger.getLogger(PingPoolManager.class.getName());
    private PingThreadPool pool;
    private MonitoringManager monitoringManager;
    private ServerProperties serverProperties;


    @Inject
    public void setServerProperties(ServerProperties serverProperties)
    {
        this.serverProperties = serverProperties;
    }


    @PostConstruct
    public void start()
    {
        // The pool is sized from the ICMP pool setting. Until this runs, pool is null and the
        // other methods have no pool to use.
        pool = new PingThreadPool(serverProperties.getIcmpPool());

    }

    public void addNewThread(ServerPingPacket pingPacket)
    {

        try
        {
            PoolTask thread = null;
            if (pingPacket.getPingType() == 1)
            {
                thread = new ICMPPingThread(pingPacket);
            }
            else
            {
                // Needs monitoringManager to be injected. A null result falls back to the ICMP
                // task.
                SnmpConfigsDTO dto = monitoringManager.getDeviceSNMPConfig(pingPacket.getDeviceId());
                if (dto != null)
                {
                    thread = new SnmpPingThread(pingPacket, dto, this);
                }
                else
                {
                    thread = new ICMPPingThread(pingPacket);
                }
            }
            pool.runTask(thread, true);
        }
        catch (Exception ex)
        {
            // Failures, such as a missing pool or manager, are only logged, so the caller is not
            // told that the task did not start.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @PreDestroy
    public void clearPool()
    {
        pool.close();
    }


    public String getPingThreadId(ServerPingPacket pingPacket)
    {
        if (pingPacket.getPingType() == 1)
        {
            return ICMPPingThread.constructThreadId(pingPacket);
        }
        return SnmpPingThread.constructThreadId(pingPacket);
    }

    public void removeThread(ServerPingPacket pingPacket)
    {
        pool.removeTask(getPingThreadId(pingPacket));
    }

    @Inject
    public void setMonitoringManager(MonitoringManager monitoringManager)
    {
        this.monitoringManager = monitoringManager;
    }

    public void updateThreadExpiring(ServerPingPacket pingPacket)
    {
        PoolTask thread = pool.getTaskById(getPingThreadId(pingPacket));
        if (thread != null)
        {
            // Sets the expiry to now plus 300000 ms instead of adding to it. An id with no
            // matching task does nothing.
            thread.incrementThreadExpiring(5 * 60 * 1000L);
        }
    }

}
