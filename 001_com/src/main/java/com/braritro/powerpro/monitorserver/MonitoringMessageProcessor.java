/*
 * Receives monitoring request packets from a message distributor, updates device state through
 * MonitoringManager and DeviceMonitoring, and sends packets onward along two outbound paths.
 * MessageProcessThread dispatches each request by packet type. Packets meant for a named local
 * queue go into infoPacketQueues, where one LocalQueueThread per queue name hands them to that
 * name's QueueListeners. Status replies pass through sendInfoPacket into messageList, and the
 * writer thread in run() drains that list into MessageQueue, high priority first. Setter injection
 * must supply the thread group, queue, manager and monitor before start() launches the writer, and
 * stop() interrupts the writer and all local queue threads.
 */
package com.braritro.powerpro.monitorserver;

import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.framework.util.client.StringUtil;
import com.braritro.powerpro.agent.messaging.MessageDistributor;
import com.braritro.powerpro.agent.messaging.MessageListener;
import com.braritro.powerpro.agent.persistence.FinderException;
import com.braritro.powerpro.internet.mserver.InfoPacket;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitoring.mserver.request.DeviceRequestPacket;
import com.braritro.powerpro.monitoring.mserver.request.RegisterDevicePacket;
import com.braritro.powerpro.monitoring.mserver.request.RequestInterfaceStatusPacket;
import com.braritro.powerpro.monitoring.mserver.request.RequestPacket;
import com.braritro.powerpro.monitoring.mserver.request.RequestStatusPacket;
import com.braritro.powerpro.monitoring.mserver.request.ServerPingPacket;
import com.braritro.powerpro.monitoring.mserver.request.ServerProcessPingPacket;
import com.braritro.powerpro.monitoring.mserver.request.ServerSNMPConfigPacket;
import com.braritro.powerpro.monitoring.mserver.request.UnregisterDevicePacket;
import com.braritro.powerpro.monitoring.mserver.response.PingStatusPacket;
import com.braritro.powerpro.monitoring.mserver.response.ResponseStatusPacket;
import com.braritro.powerpro.monitorserver.dto.DeviceDTO;
import com.braritro.powerpro.monitorserver.dto.DeviceOidParametersDTO;
import com.braritro.powerpro.monitorserver.dto.SnmpConfigsDTO;
import com.braritro.powerpro.monitorserver.util.QueueListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.picocontainer.annotations.Inject;

public class MonitoringMessageProcessor implements Runnable {
    private static final Logger logger = Logger.getLogger(MonitoringMessageProcessor.class.getName());
    
    /**
     * Each constructor call sets this, so getInstance returns the most recently constructed
     * processor, or null if none has been built yet.
     */
    private static MonitoringMessageProcessor instance;
    
    /**
     * Outbound buffer guarded by its own monitor. sendInfoPacket puts high-priority entries at
     * index 0 and low-priority ones at the end, and run() empties the whole list in one pass.
     */
    private final List<Packet> messageList = new ArrayList<Packet>();
    
    /**
     * Holds one started LocalQueueThread per queue name, created together with the first listener
     * for that name. sendQueuePacket drops packets whose queue name is missing here.
     */
    private final Map<String, Thread> localQueueThreads = new HashMap<String, Thread>();
    
    /**
     * LocalQueueThread holds this lock while it delivers, so addListener waits until the current
     * delivery batch finishes.
     */
    private final Map<String, List<QueueListener>> listenersMap = new HashMap<String, List<QueueListener>>();
    
    /**
     * Pending packets per queue name. Every LocalQueueThread waits on this one monitor, so each
     * notifyAll wakes all of them.
     */
    private final Map<String, List<InfoPacket>> infoPacketQueues = new HashMap<String, List<InfoPacket>>();
    
    /**
     * Created in setThreadGroup and runs run().
     */
    private Thread writeThread;
    
    private MessageQueue messageQueue;
    
    private MonitoringManager monitoringManager;
    
    private DeviceMonitoring deviceMonitor;    
    
    public MonitoringMessageProcessor() {
        instance = this;
    }

    public static MonitoringMessageProcessor getInstance(){
        return instance;
    }

    /**
     * The first listener for a queue name also creates and starts that name's LocalQueueThread;
     * later listeners are only added to the list. Locks are always taken in the order
     * listenersMap, then localQueueThreads.
     */
    public void addListener(final String queueName, final QueueListener listener) {
        synchronized(listenersMap){
            List<QueueListener> listeners = listenersMap.get(queueName);
            if(listeners==null){
                listeners = new ArrayList<QueueListener>();
                listenersMap.put(queueName, listeners);
                synchronized (localQueueThreads) {
                    localQueueThreads.put(queueName, new LocalQueueThread(queueName));
                    localQueueThreads.get(queueName).start();
                }
            }
            listeners.add(listener);
        }
    }    
    
    private void changeDeviceMonitorThreadState(final Integer deviceId, final boolean started) {
        deviceMonitor.changeDeviceMonitorThreadState(deviceId, started);
    }
    
    /**
     * Interrupts the writer, and notifyAll also wakes it if it is waiting on messageList, then
     * interrupts the local queue threads. The threads stay in localQueueThreads afterwards.
     */
    private void disconnect() {
        writeThread.interrupt();
        synchronized (messageList) {
            messageList.notifyAll();
        }
        stopLocalQueueThreads();
    }
    
    private void invokeChangeSnmpThreadState(final RequestStatusPacket statusPacket) {
        deviceMonitor.changeSnmpThreadState(statusPacket);
    }
    
    /**
     * Fills in a missing IP from the device id. A stored IP of null or 0 leaves the address null,
     * and an address that is already set is never overwritten.
     */
    private void preparePacket(final DeviceRequestPacket packet) throws Exception {
        if ((packet.getIpAddress() == null) && (packet.getDeviceId() != null)) {
            Long ipLong = monitoringManager.getDeviceIp(packet.getDeviceId());
            String ip = ((ipLong != null) && (ipLong != 0)) ? IPUtils.ipLongToString(ipLong)
            : null;
            packet.setIpAddress(ip);
        }
    }
    
    /**
     * A packet with a queue id only changes the SNMP thread state. Otherwise the status is stored
     * first. Only when setDeviceStatus returns a DTO is the packet given its timeout and
     * process-monitoring flag, the thread state changed and a high-priority ResponseStatusPacket
     * queued; a null DTO ends processing with no reply.
     */
    private void processDeviceMonitoringStatusPacket(final RequestStatusPacket statusPacket) throws Exception {
        if (statusPacket.getQueueId() != null) {
            invokeChangeSnmpThreadState(statusPacket);
        } else {
            DeviceOidParametersDTO dto = monitoringManager.setDeviceStatus(statusPacket);
            if (dto != null) {
                statusPacket.setTimeout(dto.getTimeout());
                statusPacket.setDeviceMonitoringActive(dto.isProcessMonitoring());
                invokeChangeSnmpThreadState(statusPacket);
                
                ResponseStatusPacket response = new ResponseStatusPacket(statusPacket);
                response.setDeviceId(statusPacket.getDeviceId());
                sendInfoPacket(response, true);
            }
        }
    }
    
    /**
     * Completes the SNMP settings from the device's stored config before forwarding to the device
     * queue. Without an IP, the packet needs both a device id and a stored IP, or it is dropped.
     * With an IP, it is forwarded even without a device id, keeping its own IP and, in that case,
     * its own SNMP fields and queue name.
     */
    private void processDeviceOIDParmeterPacket(final DeviceOIDParameterPacket oidParamPacket) throws Exception {
        String queueName = oidParamPacket.getQueueName();
        
        if (oidParamPacket.getIpAddress() == null) {
            if (oidParamPacket.getDeviceId() != null) {
                if (queueName == null) {
                    queueName = monitoringManager.getDeviceQueueName(oidParamPacket.getDeviceId());
                }
                SnmpConfigsDTO dto = monitoringManager.getDeviceSNMPConfig(oidParamPacket.getDeviceId());
                Long ipLong = monitoringManager.getDeviceIp(oidParamPacket.getDeviceId());
                // A device with no stored IP gets nothing forwarded.
                if (ipLong != null) {
                    String ip = IPUtils.ipLongToString(ipLong);
                    
                    oidParamPacket.setReadCommunity(dto.getReadcommunity());
                    oidParamPacket.setWriteCommunity(dto.getWritecommunity());
                    // Null retries or port become 0 here and in the other branch.
                    oidParamPacket.setRetries(
                    dto.getRetries() != null ? dto.getRetries().intValue() : 0);
                    oidParamPacket.setTimeout(dto.getTimeout());
                    oidParamPacket.setIpAddress(ip);
                    oidParamPacket.setPort(
                    dto.getPort() != null ? dto.getPort().intValue() : 0);
                    oidParamPacket.setSnmpVersion(dto.getSnmpVersion());
                    oidParamPacket.setAuthPassword(dto.getAuthPassword());
                    oidParamPacket.setAuthProtocol(dto.getAuthProtocol());
                    oidParamPacket.setPrivPassword(dto.getPrivPassword());
                    oidParamPacket.setPrivProtocol(dto.getPrivProtocol());
                    oidParamPacket.setContextId(dto.getContextId());
                    oidParamPacket.setContextName(dto.getContextName());
                    oidParamPacket.setSecurityUserName(dto.getSecurityUserName());
                    
                    sendQueuePacket(oidParamPacket, queueName);
                }
            }
        } else {
            if (oidParamPacket.getDeviceId() != null) {
                if (queueName == null) {
                    queueName = monitoringManager.getDeviceQueueName(oidParamPacket.getDeviceId());
                }
                SnmpConfigsDTO dto = monitoringManager.getDeviceSNMPConfig(oidParamPacket.getDeviceId());
                
                oidParamPacket.setReadCommunity(dto.getReadcommunity());
                oidParamPacket.setWriteCommunity(dto.getWritecommunity());
                oidParamPacket.setRetries(
                dto.getRetries() != null ? dto.getRetries().intValue() : 0);
                oidParamPacket.setTimeout(dto.getTimeout());
                oidParamPacket.setPort(
                dto.getPort() != null ? dto.getPort().intValue() : 0);
                oidParamPacket.setSnmpVersion(dto.getSnmpVersion());
                oidParamPacket.setAuthPassword(dto.getAuthPassword());
                oidParamPacket.setAuthProtocol(dto.getAuthProtocol());
                oidParamPacket.setPrivPassword(dto.getPrivPassword());
                oidParamPacket.setPrivProtocol(dto.getPrivProtocol());
                oidParamPacket.setContextId(dto.getContextId());
                oidParamPacket.setContextName(dto.getContextName());
                // The security user name is copied in both branches.
                oidParamPacket.setSecurityUserName(dto.getSecurityUserName());                
            }
            
            // Forwarded whether or not a device id was present; a queue name that is still null
            // reaches sendQueuePacket as null.
            sendQueuePacket(oidParamPacket, queueName);
        }
    }
    
    /**
     * Stores an embedded SNMP config first when it has an id, then registers the device and
     * forwards the packet to its queue.
     */
    private void processRegisterDevicePacket(final RegisterDevicePacket devicePacket) throws Exception {
        String queueName = devicePacket.getQueueName();
        
        ServerSNMPConfigPacket config = devicePacket.getSnmpConfig();
        if ((config != null) && (config.getId() != null)) {
            processServerSNMPConfigPacket(config);
        }
        
        // If the MAC already belongs to a different device id, that older device is removed before
        // the new one is added. For example, if device 7 holds the MAC and the packet says 9,
        // device 7 is removed. A matching id or an unknown MAC removes nothing.
        if (!StringUtil.isEmpty(devicePacket.getMac())) {
            Integer deviceId = monitoringManager.getDeviceId(devicePacket.getMac());
            if ((deviceId != null) && (devicePacket.getDeviceId() != null)) {
                if (!deviceId.equals(devicePacket.getDeviceId())) {
                    monitoringManager.removeDevice(deviceId);
                }
            }
        }
        
        DeviceDTO devDto = new DeviceDTO();
        devDto.setId(devicePacket.getDeviceId());
        devDto.setConfigId(devicePacket.getConfigId());
        // The IP string is stored in its long form.
        devDto.setIpAddress(IPUtils.ipStringToLong(devicePacket.getIpAddress()));
        devDto.setDeviceType(devicePacket.getDeviceTypeName());
        devDto.setServiceId(devicePacket.getServiceId());
        devDto.setMac(devicePacket.getMac());
        devDto.setRowIdentifier(devicePacket.getRowIdentifier());
        devDto.setValidFrom(devicePacket.getValidFrom());
        devDto.setValidTo(devicePacket.getValidTo());
        monitoringManager.addDevice(devDto);
        
        // A queue name in the packet wins. Otherwise it is looked up by the id just stored, and a
        // packet with no resolvable queue is not forwarded.
        if (devicePacket.getQueueName() == null) {
            queueName = monitoringManager.getDeviceQueueName(devDto.getId());
        }
        if (queueName != null) {
            sendQueuePacket(devicePacket, queueName);
        }
    }
    
    private void processRequestInterfaceStatusPacket(final RequestInterfaceStatusPacket packet) throws Exception {
        invokeChangeSnmpThreadState(packet);
    }
    
    /**
     * The queue name comes from the device id. When only an IP is given, the id is first looked up
     * from that IP.
     */
    private void processServerPingPacket(final ServerPingPacket pingPacket) throws Exception {
        String queueName = null;
        if (pingPacket.getIpAddress() == null) {
            if (pingPacket.getDeviceId() != null) {
                queueName = monitoringManager.getDeviceQueueName(pingPacket.getDeviceId());
            }
        } else {
            if (pingPacket.getDeviceId() == null) {
                // An unparseable IP is ignored and leaves the device id null.
                try {
                    pingPacket.setDeviceId(monitoringManager.getDeviceId(
                    IPUtils.ipStringToLong(pingPacket.getIpAddress())));
                } catch (InvalidIPFormatException exc) {}
            }
            if (pingPacket.getDeviceId() != null) {
                queueName = monitoringManager.getDeviceQueueName(pingPacket.getDeviceId());
            }
        }
        // With no device-based queue, for example an IP that matches no device, the packet goes to
        // the "SNMPNetworkDeviceDto" queue.
        if (queueName == null) {
            queueName = "SNMPNetworkDeviceDto";
        }
        
        sendQueuePacket(pingPacket, queueName);
    }
    
    /**
     * Stores the ping settings, starts or stops the device's monitor thread according to
     * isProcessPingDevice, and forwards to the device queue if one exists. It then always queues a
     * high-priority PingStatusPacket that mirrors the request's ping settings.
     */
    private void processServerProcessPingPacket(final ServerProcessPingPacket processPacket) throws Exception {
        monitoringManager.setDevicePingStatus(processPacket);
        changeDeviceMonitorThreadState(processPacket.getDeviceId(), processPacket.isProcessPingDevice());
        String queueName = monitoringManager.getDeviceQueueName(processPacket.getDeviceId());
        if (queueName != null) {
            sendQueuePacket(processPacket, queueName);
        }
        
        PingStatusPacket monPacket = new PingStatusPacket();
        monPacket.setDeviceId(processPacket.getDeviceId());
        monPacket.setProcessPingDevice(processPacket.isProcessPingDevice());
        monPacket.setPingType(processPacket.getPingType());
        monPacket.setMonitorDevSpecParams(processPacket.isMonitorDevSpecParams());
        monPacket.setMonitorParamsTimeout(processPacket.getMonitorParamsTimeout());
        monPacket.setProcessPingDeviceTimeout(processPacket.getProcessPingDeviceTimeout());
        sendInfoPacket(monPacket, true);
    }
    
    /**
     * Copies each SNMP field into a DTO and stores it. Used both for standalone config packets and
     * for configs embedded in a device registration.
     */
    private void processServerSNMPConfigPacket(final ServerSNMPConfigPacket configPacket) throws Exception {
        SnmpConfigsDTO confDto = new SnmpConfigsDTO();
        confDto.setId(configPacket.getId());
        confDto.setPort(configPacket.getPort());
        confDto.setReadcommunity(configPacket.getReadCommunity());
        confDto.setWritecommunity(configPacket.getWriteCommunity());
        confDto.setRetries(configPacket.getRetries());
        confDto.setTimeout(configPacket.getTimeout());
        confDto.setSnmpVersion(configPacket.getSnmpVersion());
        confDto.setAuthPassword(configPacket.getAuthPassword());
        confDto.setAuthProtocol(configPacket.getAuthProtocol());
        confDto.setPrivPassword(configPacket.getPrivPassword());
        confDto.setPrivProtocol(configPacket.getPrivProtocol());
        confDto.setContextId(configPacket.getContextId());
        confDto.setContextName(configPacket.getContextName());
        confDto.setSecurityUserName(configPacket.getSecurityUserName());
        monitoringManager.addSnmpConfig(confDto);
    }
    
    /**
     * Stops monitoring one OID at a time by sending an inactive SNMP state change per monitored
     * OID, then stops the device monitor thread, forwards the packet and finally removes the
     * device.
     */
    private void processUnregisterDevicePacket(final UnregisterDevicePacket devicePacket) throws Exception {
        String queueName = null;
        List<DeviceOidParametersDTO> list = monitoringManager.getMonitoredDeviceOIDs(devicePacket.getDeviceId());
        for (DeviceOidParametersDTO dto : list) {
            // A fresh single-element set per OID, so each state change covers exactly one OID.
            Set<String> oid = new TreeSet<String>();
            oid.add(dto.getOid());
            
            RequestStatusPacket statusPacket = new RequestStatusPacket();
            statusPacket.setDeviceId(dto.getDeviceid());
            statusPacket.setTimeout(dto.getTimeout());
            statusPacket.setDeviceMonitoringActive(false);
            statusPacket.setOidParameters(oid);
            invokeChangeSnmpThreadState(statusPacket);
        }
        changeDeviceMonitorThreadState(devicePacket.getDeviceId(), false);
        // A FinderException from the lookup is ignored and leaves the queue null, so nothing is
        // forwarded; removal still follows.
        try {
            queueName = monitoringManager.getDeviceQueueName(devicePacket.getDeviceId());
        } catch (FinderException exc) {
        }
        if (queueName != null) {
            sendQueuePacket(devicePacket, queueName);
        }
        // Removal comes last, after the OID and thread shutdowns and the queue lookup that all use
        // this device id.
        monitoringManager.removeDevice(devicePacket.getDeviceId());
    }
    
    /** {@inheritDoc} */
    public void run() {
        // Low-priority packets build up here across passes. They are sent when a pass brings
        // exactly one, when more than 20 are held, or when messageList is still empty after a
        // wait.
        List<Serializable> lowPrioPackets = new ArrayList<Serializable>();
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Waits up to one second for new packets; an interrupt during the wait ends the
                // loop.
                if (messageList.isEmpty()) {
                    synchronized (messageList) {
                        try {
                            messageList.wait(1000);
                        } catch (InterruptedException ex) {
                            break;
                        }
                    }
                }
                // Catches an interrupt that arrived while the thread was not waiting.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                if (messageList.isEmpty() && lowPrioPackets.isEmpty()) {
                    continue;
                }
                // A quiet period flushes all held low-priority packets as one batch. For example,
                // 5 held packets go out together after a wait that brings nothing new. clear runs
                // after the write, so a failed write keeps them for another try after the
                // one-second pause in the catch.
                if (messageList.isEmpty() && !lowPrioPackets.isEmpty()) {
                    writeDataToQueue(lowPrioPackets, false);
                    lowPrioPackets.clear();
                }
                
                // Counters for the average-send-time log.
                long totalTimeToSend = 0;
                int counter = 0;
                
                while (!messageList.isEmpty() && !Thread.currentThread().isInterrupted()) {
                    long start = System.currentTimeMillis();
                    List<Serializable> highPrioPackets = new ArrayList<Serializable>();
                    // Splits the whole buffer under its lock. High-priority entries go to a new
                    // list for each pass, and low-priority ones join the held list.
                    synchronized (messageList) {
                        for (Packet packet : messageList) {
                            if (packet.highPriority) {
                                highPrioPackets.add(packet.infoPacket);
                            } else {
                                lowPrioPackets.add(packet.infoPacket);
                            }
                            
                        }
                        messageList.clear();
                    }
                    
                    if (!highPrioPackets.isEmpty()) {
                        // A single high-priority packet is sent on its own; two or more go as one
                        // batch.
                        if (highPrioPackets.size() == 1) {
                            sendSinglePacket(highPrioPackets.get(0), true);
                        } else {
                            try {
                                writeDataToQueue(highPrioPackets, true);
                            } catch (Exception ex) {
                                // Re-queues the failed batch from last to first. Each
                                // high-priority re-queue goes to index 0, so [A,B,C] ends up as
                                // A,B,C at the front of messageList again before the exception
                                // reaches the outer catch.
                                for (int i = highPrioPackets.size() - 1; i >= 0; i--) {
                                    sendInfoPacket(highPrioPackets.get(i), true);
                                }
                                throw ex;
                            }
                        }
                        counter += highPrioPackets.size();
                    }
                    
                    if (!lowPrioPackets.isEmpty()) {
                        if (lowPrioPackets.size() == 1) {
                            // Exactly one held packet is sent on its own. It is removed first, so
                            // a failed send, which re-queues it to messageList, does not also
                            // leave it in the held list.
                            sendSinglePacket(lowPrioPackets.remove(0), false);
                            lowPrioPackets.clear();
                            counter++;
                        } else if (lowPrioPackets.size() > 20) {
                            writeDataToQueue(lowPrioPackets, false);
                            counter += lowPrioPackets.size();
                            lowPrioPackets.clear();
                        }
                    }
                    // The average is in whole milliseconds per packet; for example, 250 ms over 50
                    // packets logs 5ms. Once counter passes 100, the line is logged after every
                    // further pass.
                    totalTimeToSend += (System.currentTimeMillis() - start);
                    if(counter>100){
                        logger.log(Level.FINE, String.format("Average time to send message %1$dms for %2$d messages", totalTimeToSend/counter, counter));
                    }
                }
                if(counter>0){
                    logger.log(Level.FINE, String.format("Average time to send message %1$dms for %2$d messages", totalTimeToSend/counter, counter));
                }
            } catch (Exception ex) {
                // Any failure is printed and followed by a one-second pause before the loop
                // resumes; an interrupt during the pause ends the thread.
                ex.printStackTrace();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
    }
    
    /**
     * Null packets are ignored. High-priority packets go to the front, so within a pass the newest
     * one is sent first: H1 then H2 gives [H2,H1]. notifyAll wakes the writer.
     */
    public void sendInfoPacket(final Serializable infoPacket, final boolean highPriority) {
        if (infoPacket == null) {
            return;
        }
        Packet packet = new Packet();
        packet.infoPacket = infoPacket;
        packet.highPriority = highPriority;
        synchronized(messageList){
            if(highPriority){
                messageList.add(0, packet);
            } else {
                messageList.add(packet);
            }
            messageList.notifyAll();
        }
    }
    
    /**
     * Packets for a queue name that has no LocalQueueThread are dropped without notice. Otherwise
     * the queue list is created on first use and all waiting queue threads are woken.
     */
    private void sendQueuePacket(final InfoPacket infoPacket, final String queueName) {
        synchronized (infoPacketQueues) {
            List<InfoPacket> packetQueue = infoPacketQueues.get(queueName);
            if (packetQueue == null) {
                if(!localQueueThreads.containsKey(queueName)){
                    return;
                }
                packetQueue = new ArrayList<InfoPacket>();
                infoPacketQueues.put(queueName, packetQueue);
            }
            packetQueue.add(infoPacket);
            infoPacketQueues.notifyAll();
        }
    }
    
    /**
     * On a failed write the packet is queued again with its own priority before the exception is
     * rethrown, so it is not lost from messageList; run() logs the failure and carries on.
     */
    private void sendSinglePacket(final Serializable packet, final boolean highPriority) throws Exception {
        try {
            writeDataToQueue(packet, highPriority);
        } catch (Exception ex) {
            sendInfoPacket(packet, highPriority);
            throw ex;
        }
    }
    
    @Inject
    public void setDeviceMonitor(final DeviceMonitoring deviceMonitor) {
        this.deviceMonitor = deviceMonitor;
    }
    
    /**
     * Registers the dispatcher for RequestPacket messages.
     */
    @Inject
    public void setMessageDistributor(final MessageDistributor distributor) {
        distributor.addMessageListener(RequestPacket.class, new MessageProcessThread());
    }
    
    @Inject
    public void setMessageQueue(final MessageQueue messageQueue) {
        this.messageQueue = messageQueue;
    }
    
    @Inject
    public void setMonitoringManager(final MonitoringManager monitoringManager) {
        this.monitoringManager = monitoringManager;
    }
    
    /**
     * Only creates the writer thread, so this injection must happen before start(). A second call
     * replaces a thread that was never started.
     */
    @Inject
    public void setThreadGroup(final ThreadGroup threadGroup) {
        this.writeThread = new Thread(threadGroup, this);
    }
    
    @PostConstruct
    public void start() {
        writeThread.start();
    }
    
    @PreDestroy
    public void stop() {
        disconnect();
        
    }
    
    private void stopLocalQueueThreads() {
        synchronized (localQueueThreads) {
            for (Thread thread : localQueueThreads.values()) {
                thread.interrupt();
            }
        }
    }
    
    /**
     * Takes either one packet or a list sent as a batch. Priority is passed as 1 for high and 0
     * for low. The third argument is 1000L*60*60*24 = 86,400,000, computed in long arithmetic.
     */
    private void writeDataToQueue(final Object infoPacket, final boolean highPriority) throws Exception {
        messageQueue.postMessage(infoPacket,
            highPriority ? new Integer(1) : new Integer(0), 1000L * 60 * 60 * 24, 0, true);
    }

    /**
     * Starts no thread of its own; processMessage runs on the caller's thread and ignores anything
     * that is not a RequestPacket.
     */
    class MessageProcessThread implements MessageListener {
        /** {@inheritDoc} */
        public void beginProcessing() {
        }
        
        /** {@inheritDoc} */
        public void endProcessing() {
        }
        
        /** {@inheritDoc} */
        public void processMessage(final Object message) {
            if (!(message instanceof RequestPacket)) {
                return;
            }
            RequestPacket packet = (RequestPacket) message;
            processPacket(packet);
        }
        
        /**
         * Device packets first get their IP through preparePacket. One with no device id but a
         * named queue goes straight to that queue and is handled no further. The remaining checks
         * are independent ifs, so a packet matching several types is handled by each in turn. Any
         * exception is logged and ends handling of that packet.
         */
        private void processPacket(final RequestPacket packet) {
            try {
                if (packet instanceof DeviceRequestPacket) {
                    DeviceRequestPacket drp = (DeviceRequestPacket) packet;
                    preparePacket(drp);
                    if (drp.getDeviceId() == null) {
                        if (!StringUtil.isEmpty(drp.getQueueName())) {
                            sendQueuePacket(packet, drp.getQueueName());
                            return;
                        }
                    }
                }
                
                if (packet instanceof ServerPingPacket) {
                    processServerPingPacket((ServerPingPacket) packet);
                }
                
                if (packet instanceof DeviceOIDParameterPacket) {
                    processDeviceOIDParmeterPacket((DeviceOIDParameterPacket) packet);
                }
                
                // RequestInterfaceStatusPacket is a RequestStatusPacket, so it is tested first,
                // and the else keeps interface packets out of the status-storing path.
                if (packet instanceof RequestInterfaceStatusPacket) {
                    processRequestInterfaceStatusPacket((RequestInterfaceStatusPacket) packet);
                } else if (packet instanceof RequestStatusPacket) {
                    processDeviceMonitoringStatusPacket((RequestStatusPacket) packet);
                }
                
                if (packet instanceof ServerProcessPingPacket) {
                    processServerProcessPingPacket((ServerProcessPingPacket) packet);
                }
                
                if (packet instanceof RegisterDevicePacket) {
                    processRegisterDevicePacket((RegisterDevicePacket) packet);
                }
                
                if (packet instanceof UnregisterDevicePacket) {
                    processUnregisterDevicePacket((UnregisterDevicePacket) packet);
                }
                if (packet instanceof ServerSNMPConfigPacket) {
                    processServerSNMPConfigPacket((ServerSNMPConfigPacket) packet);
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }            
        }
    }
    
    /**
     * Pairs a buffered packet with its priority so the writer can split the buffer.
     */
    class Packet{
        Serializable infoPacket;
        boolean highPriority;
    }


    /**
     * Drains one named queue and hands each packet to every listener for that name.
     */
    class LocalQueueThread extends Thread {
        private String queueName;
        
        LocalQueueThread(String queueName) {
            super("Local queue thread for " + queueName);
            this.queueName = queueName;
        }
        
        /** {@inheritDoc} */
        public void run() {
            while (!isInterrupted()) {
                List<InfoPacket> queueCopy = new ArrayList<InfoPacket>();
                
                synchronized (infoPacketQueues) {
                    // Loops because a notifyAll for any queue wakes every queue thread, and those
                    // whose queue is empty go back to waiting. The whole list is copied and
                    // cleared at once so delivery happens outside the queue lock.
                    while (true) {
                        List<InfoPacket> packetQueue = infoPacketQueues.get(queueName);
                        if ((packetQueue != null) && !packetQueue.isEmpty()) {
                            queueCopy.addAll(packetQueue);
                            packetQueue.clear();
                            break;
                        } else {
                            try {
                                infoPacketQueues.wait();
                            } catch (InterruptedException ex) {
                                // An interrupt while waiting ends the thread; one that arrives
                                // during delivery is seen at the loop check.
                                return;
                            }
                        }
                    }
                }
                // Delivery holds listenersMap, so each packet reaches the listeners in
                // registration order and addListener waits meanwhile. An exception from one
                // listener is logged and the rest still receive the packet.
                synchronized(listenersMap){
                    for(InfoPacket packet : queueCopy){
                        for(QueueListener listener : listenersMap.get(queueName)){
                            try {
                                listener.processPacket(packet);
                            } catch (Exception ex) {
                                logger.log(Level.SEVERE, ex.getMessage(), ex);                            
                            }
                        }
                    }
                }
            }
        }
    }  
}
