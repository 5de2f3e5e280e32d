/*
 * Routes arping control packets to pooled ArpPingThread tasks. Each packet maps to a task id built
 * from its lease id or IP plus its queue id, and processMessage looks that id up in the injected
 * pool to start, extend or remove the task. Starting a task resolves the target IP from a lease
 * when one is named, then finds the network, interface and local address that serve that IP. It
 * picks the arping flavour from server properties and hands all of it to a new task. On shutdown
 * the whole pool is closed.
 */
package com.braritro.powerpro.gateway.arpping;

import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.agent.AgentIdentifier;
import com.braritro.powerpro.agent.Service;
import com.braritro.powerpro.gateway.agent.messaging.ObserverSelector;
import com.braritro.powerpro.gateway.agent.pool.PoolTask;
import com.braritro.powerpro.gateway.agent.pool.PoolTaskVoid;
import com.braritro.powerpro.gateway.ServerProperties;
import com.braritro.powerpro.gateway.lease.Lease;
import com.braritro.powerpro.gateway.lease.LeaseManager;
import com.braritro.powerpro.gateway.tc.Interfaces;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.iptables.IPNetwork;
import com.braritro.powerpro.lan.mserver.ArpPingPacket;
import com.braritro.powerpro.lan.mserver.ArpPingResponse;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PreDestroy;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@Service
public class ArPingPoolManager {

    private static final Logger LOGGER = Logger.getLogger(ArPingPoolManager.class.getName());

    @Inject
    private ArPingThreadPool pool;

    @Inject
    private MessageQueue messageQueue;

    @Inject
    private LeaseManager leaseManager;

    @Inject
    private Interfaces interfaces;

    @Inject
    private ServerProperties serverProperties;
    
    @Inject @AgentIdentifier
    private String agentIdentifier;
    
    public ArPingPoolManager() {
    }

    /**
     * CDI delivers every ArpPingPacket event here, in four cases: with no task, a ping packet
     * starts one and a stop packet is dropped; with an existing task, a ping packet adds seven
     * more minutes and a stop packet removes it.
     */
    public void processMessage(@Observes @ObserverSelector("ArpPingPacket") ArpPingPacket pingPacket) {
        PoolTask thread = pool.getTaskById(getPingThreadId(pingPacket));

        // search for thread with such id in queue
        if (thread == null) {
            // ignore "stop" packets if no such threads found
            if (pingPacket.isPingState()) {
                // create thread
                addNewThread(pingPacket);
            }

        } else {
            // if ping state
            if (pingPacket.isPingState()) {
                // refresh existing thread
                updateThreadExpiring(pingPacket);
            } else {
                // destroy thread with this id
                removeThread(pingPacket);
            }
        }
    }

    private void addNewThread(final ArpPingPacket pingPacket) {

        try {
            String ipAddress = pingPacket.getIpAddress();
            if (pingPacket.getLeaseId() != null) {
                // A lease id takes precedence over any IP in the packet, and the leased IP then
                // replaces the packet's IP so the task and its responses use that address.
                Lease lease = leaseManager.getLeaseByLeaseId(new Long(pingPacket.getLeaseId().intValue()));
                if (lease == null) {

                    // Without an active lease no task starts; instead a single response naming
                    // this gateway's agent identifier is posted back for the requesting queue.
                    ArpPingResponse monPingPacket = new ArpPingResponse();
                    monPingPacket.setLeaseId(pingPacket.getLeaseId());
                    monPingPacket.setQueueId(pingPacket.getQueueId());
                    monPingPacket.setPingResponse(String.format("No active lease on gateway %1$s\n", agentIdentifier));
                    // The second argument is Integer.MAX_VALUE when a queue id is present and 0
                    // otherwise; ArpPingThread posts ping output with the same arguments.
                    messageQueue.postMessage(
                        monPingPacket,
                        monPingPacket.getQueueId()!=null?Integer.MAX_VALUE:0, 2*24*60*60,
                        null,
                        false);
                    return;

                }
                ipAddress = lease.getIp();
                pingPacket.setIpAddress(ipAddress);
            } else {
                // With neither a lease id nor an IP there is nothing to ping, so the packet is
                // dropped without a reply.
                if (pingPacket.getIpAddress()== null) {
                    return;
                }
            }

            // An IP that falls in no known network also ends here, without any response.
            IPNetwork network = interfaces.getIPNetwork(IPUtils.ipStringToLong(ipAddress));
            if (network== null) return;
            final String interfaceName = interfaces.getNetworkInterface(network);

            final String localIp = interfaces.getLocalIp(network);

            String arping = serverProperties.getArpingType();
            // Only "debian", in any letter case, selects the Debian tool; every other value falls
            // back to IPUTILS.
            final ArpingType type = arping.equalsIgnoreCase("debian")?ArpingType.DEBIAN:ArpingType.IPUTILS;
            
            // The callback fills the new task with the packet, interface, local IP and tool type
            // before ready() is called.
            pool.runTask(ArpPingThread.class, true).
                initialize(new PoolTaskVoid<ArpPingThread>() {
                    @Override
                    public void call(ArpPingThread arpPingThread) {
                        arpPingThread.initialize(pingPacket, interfaceName, localIp, type);
                    }
                }).
                ready();

        } catch (Exception ex) {
            // Any failure while starting a task is only logged, and the sender gets no reply.
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @PreDestroy
    public void clearPool() {
        pool.close();
    }

    /**
     * This must match the id the task stores for itself, or lookups, refreshes and removals will
     * not find it.
     */
    public String getPingThreadId(ArpPingPacket pingPacket) {
        return ArpPingThread.constructThreadId(pingPacket);
    }

    private void removeThread(ArpPingPacket pingPacket) {
        pool.removeTask(getPingThreadId(pingPacket));
    }

    /**
     * Adds DEFAULT_MONITOR_THREAD_EXPIRING_TIME (seven minutes) to the task's deadline, and skips
     * a task that has gone since processMessage looked it up.
     */
    private void updateThreadExpiring(ArpPingPacket pingPacket) {
        PoolTask thread = pool.getTaskById(getPingThreadId(pingPacket));
        if (thread != null) {
            thread.incrementThreadExpiring(ArpPingThread.DEFAULT_MONITOR_THREAD_EXPIRING_TIME);
        }
    }
}
