/*
 * Runs one arping process for a packet and streams its output back as ArpPingResponse messages.
 * After initialize supplies the packet, interface, local IP and tool type, run sets a deadline
 * seven minutes ahead and builds the command line. It starts the command without a shell and posts
 * each non-blank output line to the message queue. Reading stops when stopThread is called, the
 * output ends or the deadline passes, and incrementThreadExpiring pushes the deadline out under
 * the same lock as the deadline check. Once started, the process is destroyed however run exits.
 */
package com.braritro.powerpro.gateway.arpping;

import com.braritro.powerpro.gateway.agent.pool.PoolTask;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.lan.mserver.ArpPingPacket;
import com.braritro.powerpro.lan.mserver.ArpPingResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

public class ArpPingThread implements PoolTask {

    /**
     * Seven minutes in milliseconds (420000), used both as the initial lifetime and as each
     * extension.
     */
    static final long DEFAULT_MONITOR_THREAD_EXPIRING_TIME = 1000*60*7;
    private static final String EMPTY_STR = "";
    private static final Logger LOGGER = Logger.getLogger(ArpPingThread.class.getName());
    private static final Runtime rtime = Runtime.getRuntime();
    private static final String os = System.getProperty("os.name");
    private ArpPingPacket pingPacket;
    private boolean stopped;
    private String threadId;
    private long threadExpiring;
    @Inject
    private MessageQueue messageQueue;
    private String interfaceName;
    /**
     * Stays false unless initialize sees the JVM running as user root; while it is false, commands
     * are prefixed with sudo.
     */
    private boolean runAsRoot;
    
    private ArpingType type;

    private String localIp;

    public ArpPingThread() {
    }

    public ArpPingThread initialize(ArpPingPacket pingPacket, String interfaceName,
            String localIp, ArpingType type) {
        this.pingPacket = pingPacket;
        this.threadId = getIdString();
        this.interfaceName = interfaceName;
        this.type = type;
        this.localIp = localIp;
        if (System.getProperty("user.name").equals("root")) {
            this.runAsRoot = true;
        }
        return this;
    }

    public static String constructThreadId(ArpPingPacket packet) {
        String id;
        if (packet.getLeaseId() != null) {
            id = EMPTY_STR + packet.getLeaseId();
        } else {
            id = EMPTY_STR + packet.getIpAddress();
        }
        id += ":" + packet.getQueueId();
        return id;
    }

    /**
     * Returns null for a missing or empty IP, which makes pingAddress skip the run. The target IP
     * is not added here; pingAddress appends it as the last argument.
     */
    private String createUnixARPingCommand(final ArpPingPacket packet) {
        StringBuffer buffer = new StringBuffer();
        if (packet.getIpAddress() != null && !packet.getIpAddress().equals(EMPTY_STR)) {
            if (!runAsRoot) {
                buffer.append("sudo ");
            }
            switch(type) {
                case IPUTILS:
                    createIpUtilsArpingCommand(packet, buffer);
                    break;
                case DEBIAN:
                    createDebinArpingCommand(packet, buffer);
                    break;
                    
            }
                
            return buffer.toString();
        } else {
            return null;
        }
    }

    /**
     * Count and timeout are unboxed, so both must be set. A count of 0 or less adds no -c and
     * counts as 1 in the -w value. The -w value is whole seconds times the count: a timeout of
     * 3500 with a count of 4 gives 3500/1000*4 = 12, and timeouts under 1000 add no -w.
     */
    private void createIpUtilsArpingCommand(final ArpPingPacket packet, final StringBuffer buffer) {
        buffer.append("arping");
        int cnt = 1;
        if (packet.getPingCount().intValue() > 0) {
            buffer.append(" -c ");
            buffer.append(packet.getPingCount());
            cnt = packet.getPingCount();
        }
        buffer.append(" -I ");
        buffer.append(interfaceName);
        buffer.append(" -s ");
        buffer.append(localIp);
        if (packet.getTimeout().intValue() >= 1000) {
            buffer.append(" -w ");
            buffer.append(packet.getTimeout().intValue() / 1000 * cnt);
        }
    }

    /**
     * Follows the same rules as the iputils builder, but for arping-debian, which takes -i for the
     * interface and -S for the source address.
     */
    private void createDebinArpingCommand(final ArpPingPacket packet, final StringBuffer buffer) {
        buffer.append("arping-debian");
        int cnt = 1;
        if (packet.getPingCount().intValue() > 0) {
            buffer.append(" -c ");
            buffer.append(packet.getPingCount());
            cnt = packet.getPingCount();
        }
        buffer.append(" -i ");
        buffer.append(interfaceName);
        buffer.append(" -S ");
        buffer.append(localIp);
        if (packet.getTimeout().intValue() >= 1000) {
            buffer.append(" -w ");
            buffer.append(packet.getTimeout().intValue() / 1000 * cnt);
        }
    }

    private String getIdString() {
        return constructThreadId(pingPacket);
    }

    public String getThreadId() {
        return threadId;
    }

    @Override
    public void incrementThreadExpiring(long time) {
        synchronized (this) {
            this.threadExpiring += time;
        }
    }

    private Process pingAddress(final ArpPingPacket packet) {
        String pingCommand = null;
        // Only OS names starting with linux or unix build a command; on any other system null is
        // returned and run ends quietly.
        if (os.toLowerCase().startsWith("linux") || os.toLowerCase().startsWith("unix")) {
            pingCommand = createUnixARPingCommand(packet);
        }
        if (pingCommand == null) {
            return null;
        } else {


            try {
                String[] args = pingCommand.trim().split("\\s+");
                String[] cmdarray = Arrays.copyOf(args, args.length + 1);
                cmdarray[args.length] = packet.getIpAddress();
                return rtime.exec(cmdarray);
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
                return null;
            }
        }
    }

    @Override
    public void run() {
        try {
            // The deadline is set from the current time when the task starts running, before any
            // output is read.
            this.threadExpiring = System.currentTimeMillis() + DEFAULT_MONITOR_THREAD_EXPIRING_TIME;
            Process process = pingAddress(pingPacket);
            if (process == null) {
                return;
            }
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                try {
                    String line;
                    // The stopped flag is checked before each read, so a stop requested while a
                    // read is waiting takes effect once that line has been handled.
                    while (!stopped
                            && (line = in.readLine()) != null) {
                        // Blank lines are skipped; every other line becomes its own response, with
                        // the lease id, IP and queue id copied from the request.
                        if (line.trim().length() > 0) {
                            String response = line + "\n";

                            ArpPingResponse monPingPacket = new ArpPingResponse();
                            monPingPacket.setLeaseId(pingPacket.getLeaseId());
                            monPingPacket.setIpAddress(pingPacket.getIpAddress());
                            monPingPacket.setQueueId(pingPacket.getQueueId());
                            monPingPacket.setPingResponse(response);
                            
                            messageQueue.postMessage(
                                monPingPacket,
                                 monPingPacket.getQueueId()!=null?Integer.MAX_VALUE:0, 2*24*60*60,
                                null,
                                false);

                        }
                        // The deadline is checked after each line under the same lock as
                        // incrementThreadExpiring, so any extension made in the meantime is seen.
                        synchronized (this) {
                            if (System.currentTimeMillis() >= threadExpiring) {
                                break;
                            }
                        }
                    }
                } finally {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
            } finally {
                // Destroying the process ends arping even when reading stopped early because of a
                // stop or the deadline.
                process.destroy();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    public void stopThread() {
        // Only sets the flag; run notices it at its next loop check.
        this.stopped = true;
    }
}
