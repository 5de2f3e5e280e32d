/*
 * Keeps one pool of SNMP polling tasks, each keyed by a string thread id. start() runs after
 * injection; it builds the pool from server properties and restores stored OID polling and device
 * availability polling. The public add methods turn a request or device id into a
 * DeviceOIDParameterPacket, mostly from the device's stored SNMP config, and replace any running
 * task with the same id. removeThread and updateThreadExpiring find tasks by rebuilding the same
 * ids. Every method except the constructor needs start() to have run first, because the pool is
 * only created there.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.agent.persistence.FinderException;
import com.braritro.powerpro.agent.pool.PoolTask;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.request.IFTableStatusPacket;
import com.braritro.powerpro.monitoring.mserver.request.RequestInterfaceStatusPacket;
import com.braritro.powerpro.monitoring.mserver.request.RequestStatusPacket;
import com.braritro.powerpro.monitorserver.MonitoringManager;
import com.braritro.powerpro.monitorserver.ServerProperties;
import com.braritro.powerpro.monitorserver.devices.SNMPMonitoringThread;
import com.braritro.powerpro.monitorserver.dto.DeviceDTO;
import com.braritro.powerpro.monitorserver.dto.DeviceOidParametersDTO;
import com.braritro.powerpro.monitorserver.dto.SnmpConfigsDTO;
import com.braritro.powerpro.monitorserver.snmp.devices.DevicesMonitoringThread;
import com.braritro.powerpro.monitorserver.snmp.devices.IFTableMonitoringThread;
import com.braritro.powerpro.monitorserver.snmp.devices.InterfaceStatusMonitoringThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.picocontainer.annotations.Inject;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

/**
 * Snmp Threads Pool manager class.
 */
public class SnmpPoolManager {

    private static final Logger logger = Logger.getLogger(SnmpPoolManager.class.getName());
    /**
     * Null until start() runs. Device availability, OID polling, interface table and interface
     * status tasks all share this one pool and are found by thread id.
     */
    private SnmpThreadPool pool;
    @Inject
    private MonitoringManager monitoringManager;
    @Inject
    private ServerProperties serverProperties;

    public SnmpPoolManager() {
    }

    /**
     * Run the thread in the pool, replacing any task with the same id.
     *
     * @param thread the thread to run
     * @param priorityThread whether the task is run with priority
     * @return the thread id
     */
    public String registerThread(PoolTaskThread thread, boolean priorityThread) {
        // Removing first means registering again with the same id stops the old task instead of
        // leaving two pollers on one device. The returned id is what removeThread later takes.
        removeThread(thread.getThreadId());
        pool.runTask(thread, priorityThread);
        return thread.getThreadId();
    }

    /**
     * Start new thread for device monitoring
     *
     */
    public void addDeviceMonitorTask(Integer deviceId) {
        try {
            DeviceDTO dto = monitoringManager.getDevice(deviceId);
            DeviceOIDParameterPacket packet;
            // Ping type 1 takes the full SNMP settings from the device's stored config. Any other
            // type needs only the address and the device id.
            if (dto.getPingType().intValue() == 1) {
                packet = constructDeviceOIDParameterPacket(dto.getId(), null, null);

            } else {
                packet = new DeviceOIDParameterPacket();
                Long ip = dto.getIpAddress();
                // A device with no stored IP address can't be polled, so no task is started.
                if (ip == null) {
                    return;
                }
                packet.setIpAddress(IPUtils.ipLongToString(ip));
                packet.setDeviceId(dto.getId());
            }

            // A monitoring timeout of zero or below falls back to 300000 ms, which is the sleep
            // between pings. For example, a stored 60000 gives one ping a minute.
            DevicesMonitoringThread thread = new DevicesMonitoringThread(packet,
                    dto.getMonitoringTimeout() > 0 ? dto.getMonitoringTimeout() : 300000,
                    dto.getPingType());
            // Goes through registerThread, so a device that is already monitored has its old task
            // stopped and replaced.
            registerThread(thread, false);
        } catch (Exception ex) {
            // Any failure, for example an unknown device, is logged and no task is started.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Start new thread for OID Subtree monitoring
     *
     * @param statusPacket the SNMP Status request
     */
    public void addSNMPMonitorTask(RequestStatusPacket statusPacket) {
        try {
            // The request's queue id and marker go into the packet. The interface status thread id
            // includes the queue id, so requests on different queues get separate tasks.
            DeviceOIDParameterPacket packet = constructDeviceOIDParameterPacket(statusPacket.getDeviceId(), statusPacket.getQueueId(), statusPacket.getMarker());

            // Null means the device has no stored SNMP config, so there is nothing to poll.
            if (packet == null) {
                return;
            }
            // The stored device address comes first and the request's address is only a fallback.
            // Without either, no task is started.
            if (packet.getIpAddress() == null) {
                packet.setIpAddress(statusPacket.getIpAddress());
            }
            if (packet.getIpAddress() == null) {
                return;
            }
            packet.setMarker(statusPacket.getMarker());
            List<VariableBinding> list = new ArrayList<VariableBinding>();
            // A null OID list gives an empty list rather than an error.
            if (statusPacket.getOidParameters() != null) {
                for (String oid : statusPacket.getOidParameters()) {
                    list.add(new VariableBinding(new OID(oid)));
                }
            }
            packet.setOidParameters(list);
            PoolTaskThread thread;
            // The request's concrete type picks the thread: interface table polling, a one-shot
            // interface status query, or generic OID polling.
            if (statusPacket instanceof IFTableStatusPacket) {
                thread = new IFTableMonitoringThread(packet, statusPacket.getTimeout());
            } else if (statusPacket instanceof RequestInterfaceStatusPacket) {
                thread = new InterfaceStatusMonitoringThread(packet, statusPacket.getTimeout());
            } else {
                thread = new SNMPMonitoringThread(packet, statusPacket.getTimeout());
            }

            // The task with the same id is always removed, but a new one starts only when device
            // monitoring is active. A request with monitoring inactive therefore just stops the
            // matching task. New tasks here run with priority, unlike those restored at startup.
            removeThread(thread.getThreadId());
            if (statusPacket.isDeviceMonitoringActive()) {
                pool.runTask(thread, true);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Closes the SNMP pool
     */
    @PreDestroy
    public void clearPool() {
        // Called by the container on shutdown.
        pool.close();
    }

    /**
     * Builds a full SNMP request packet from the device's stored config: credentials, version,
     * SNMPv3 security fields, port and retries. Returns null when the device has no config, and
     * lookup exceptions go to the caller. A missing retry count or port becomes 0, and a missing
     * device IP leaves the address null for the caller to fill.
     */
    public DeviceOIDParameterPacket constructDeviceOIDParameterPacket(Integer deviceId, Integer queueId, String marker) throws Exception {
        DeviceOIDParameterPacket packet = new DeviceOIDParameterPacket();
        SnmpConfigsDTO confDto = monitoringManager.getDeviceSNMPConfig(deviceId);

        if (confDto == null) {
            return null;
        }

        Long ip = monitoringManager.getDeviceIp(deviceId);
        packet.setReadCommunity(confDto.getReadcommunity());
        packet.setWriteCommunity(confDto.getWritecommunity());
        packet.setRetries(confDto.getRetries() != null ? confDto.getRetries().intValue() : 0);
        packet.setTimeout(confDto.getTimeout());
        packet.setIpAddress(ip != null ? IPUtils.ipLongToString(ip) : null);
        packet.setPort(confDto.getPort() != null ? confDto.getPort().intValue() : 0);
        packet.setDeviceId(deviceId);
        packet.setSnmpVersion(confDto.getSnmpVersion());
        packet.setAuthPassword(confDto.getAuthPassword());
        packet.setAuthProtocol(confDto.getAuthProtocol());
        packet.setPrivPassword(confDto.getPrivPassword());
        packet.setPrivProtocol(confDto.getPrivProtocol());
        packet.setContextId(confDto.getContextId());
        packet.setContextName(confDto.getContextName());
        packet.setSecurityUserName(confDto.getSecurityUserName());
        packet.setQueueId(queueId);
        packet.setMarker(marker);

        return packet;

    }

    /**
     * Stops device monitoring.
     *
     * @param deviceId the device id
     */
    public void removeDeviceMonitorTask(Integer deviceId) {
        try {
            // Only the device id is set, just as in the packets built by addDeviceMonitorTask and
            // the startup restore. The rebuilt id therefore matches theirs, for example
            // "Device:5:" for device 5 with no queue id.
            DeviceOIDParameterPacket packet = new DeviceOIDParameterPacket();
            packet.setDeviceId(deviceId);
            removeThread(DevicesMonitoringThread.constructThreadId(packet));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Stops a running thread
     *
     * @param threadId the thread id
     */
    public void removeThread(String threadId) {
        pool.removeTask(threadId);
    }

    /**
     * Manager initialize
     */
    @PostConstruct
    public void start() {
        //create new thread pool
        pool = new SnmpThreadPool(serverProperties.getSnmpPool());
        // OID polling is restored before device availability polling. Each step catches and logs
        // its own errors, so a failure in one doesn't stop the other or the log line.
        startSNMPMonitorTasks();
        startDeviceMonitorTasks();
        logger.info("SnmpPoolManager Initialized");
    }

    /**
     * Start device monitoring.
     */
    private void startDeviceMonitorTasks() {
        try {
            // This loop calls pool.runTask directly without removing by id first, because start()
            // has only just created the pool.
            List<DeviceDTO> devices = monitoringManager.getDevicesForMonitoring();

            for (DeviceDTO dto : devices) {
                DeviceOIDParameterPacket packet;
                if (dto.getPingType().intValue() == 1) {
                    // Uses packetForRestore, so a device whose stored row can't be found is
                    // skipped rather than ending the restore.
                    packet = packetForRestore(dto.getId());
                    if (packet == null) {
                        // no SNMP configuration, or it is not stored
                        continue;
                    }
                } else {
                    packet = new DeviceOIDParameterPacket();
                    Long ip = dto.getIpAddress();
                    if (ip == null) {
                        continue;
                    }
                    packet.setIpAddress(IPUtils.ipLongToString(ip));
                    packet.setDeviceId(dto.getId());
                }
                DevicesMonitoringThread thread = new DevicesMonitoringThread(packet,
                        dto.getMonitoringTimeout() > 0 ? dto.getMonitoringTimeout() : 300000,
                        dto.getPingType());
                pool.runTask(thread, false);
            }
        } catch (Exception ex) {
            // Any exception other than the FinderException handled in packetForRestore ends the
            // loop, and later devices are not restored.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * The packet that restores a device's stored monitoring at start, or null when the device has
     * no SNMP configuration or is not (or no longer) stored; the latter is logged and skipped, so
     * that the other rows are still restored.
     */
    private DeviceOIDParameterPacket packetForRestore(Integer deviceId) throws Exception {
        try {
            return constructDeviceOIDParameterPacket(deviceId, null, null);
        } catch (FinderException ex) {
            logger.log(Level.WARNING, ex.getMessage());
            return null;
        }
    }

    /**
     * Start system SNMP monitoring.
     */
    private void startSNMPMonitorTasks() {
        try {
            List<DeviceOidParametersDTO> oids = monitoringManager.getOIDsForMonitoring();

            for (DeviceOidParametersDTO dto : oids) {
                DeviceOIDParameterPacket packet = packetForRestore(dto.getDeviceid());
                if (packet == null) {
                    // device has no SNMP configuration
                    continue;
                }
                // One task is started per stored row, each holding a single OID. A device with
                // three stored OIDs therefore gets three polling tasks.
                Set<VariableBinding> list = new HashSet<VariableBinding>();
                list.add(new VariableBinding(new OID(dto.getOid())));
                packet.setOidParameters(list);

                SNMPMonitoringThread thread = new SNMPMonitoringThread(packet, dto.getTimeout());
                pool.runTask(thread, false);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Extends the expiring time of the matching running thread by 5 minutes.
     *
     * @param statusPacket the SNMP Status request
     */
    public void updateThreadExpiring(RequestStatusPacket statusPacket) {
        try {
            // The request is rebuilt into the packet and thread type that addSNMPMonitorTask would
            // make, only to derive the thread id. This new thread is never run.
            DeviceOIDParameterPacket packet = constructDeviceOIDParameterPacket(statusPacket.getDeviceId(), statusPacket.getQueueId(), statusPacket.getMarker());

            // The OIDs are set before the thread is built, since its id is made from them.
            List<VariableBinding> list = new ArrayList<VariableBinding>();
            // Unlike in addSNMPMonitorTask, a null OID list here throws, and the exception is
            // caught and logged below.
            for (String oid : statusPacket.getOidParameters()) {
                list.add(new VariableBinding(new OID(oid)));
            }
            packet.setOidParameters(list);
            PoolTask thread;
            // Only interface table requests get their own branch. Every other request type is
            // looked up under the generic OID polling thread's id.
            if (statusPacket instanceof IFTableStatusPacket) {
                thread = new IFTableMonitoringThread(packet, statusPacket.getTimeout());
            } else {
                thread = new SNMPMonitoringThread(packet, statusPacket.getTimeout());
            }
            // The throwaway thread is swapped for the pool's running task with that id, or null
            // when none is running, in which case nothing changes.
            thread = pool.getTaskById(thread.getThreadId());
            if (thread != null) {
                thread.incrementThreadExpiring(300000);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
