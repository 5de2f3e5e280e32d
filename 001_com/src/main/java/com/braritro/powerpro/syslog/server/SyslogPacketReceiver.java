/*
 * Listens for syslog datagrams on a UDP port on its own thread and hands lease messages to
 * registered listeners. setThreadGroup creates the thread and the PostConstruct start runs it, so
 * injection must come before start, and the server properties must be set before run opens the
 * socket. A packet with an accepted PRI value and a LEASE entry has its syslog date parsed into a
 * timestamp and is passed on as a MessagePacket. A shutdown message from a loopback sender ends
 * the loop, and run then disposes the container and exits the JVM.
 */
package com.braritro.powerpro.syslog.server;

import com.braritro.powerpro.agent.BaseServerProperties;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.picocontainer.DefaultPicoContainer;
import org.picocontainer.annotations.Inject;

public class SyslogPacketReceiver implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(SyslogPacketReceiver.class.getName());

    private static final int BUFFER_SIZE = 4096;
    private DatagramPacket packet;
    private DatagramSocket socket;
    private boolean active = true;
    private static final int PACKET_PRI_ID = 30;
    private static final int PACKET_PRI_ID1 = 166;
    private BaseServerProperties properties;
    /**
     * The pattern has no year, so parsed dates fall in 1970 and run sets the current year
     * afterwards.
     */
    private static final DateFormat logDateFormat = new SimpleDateFormat("MMM d HH:mm:ss");
    private Thread receiverThread;
    private ArrayList<SysLogPacketListener> listenerList = new ArrayList<SysLogPacketListener>();
    private DefaultPicoContainer container;

    public void addListener(SysLogPacketListener listener) {
        listenerList.add(listener);
    }

    @Override
    public void run() {
        try {

            LOGGER.info("Starting syslog server listener");
            byte[] logBuffer = new byte[BUFFER_SIZE];
            String defaultPri = String.valueOf(PACKET_PRI_ID);
            String defaultPri1 = String.valueOf(PACKET_PRI_ID1);
            // One buffer and packet are reused for every receive; only the first getLength bytes
            // of the buffer belong to the current datagram.
            packet = new DatagramPacket(logBuffer, logBuffer.length);
            socket = new DatagramSocket(properties.getSyslogPort());
            while (this.active) {
                try {
                    socket.receive(packet);
                    String rawPacketMessage = new String(logBuffer, 0, packet
                            .getLength(), "utf-8");
                    if (rawPacketMessage.contains("\n")) {
                        rawPacketMessage = rawPacketMessage.substring(0, rawPacketMessage
                                .indexOf('\n'));
                    }
                    // The PRI is the text between the leading angle bracket and the first '>',
                    // e.g. <30>Jan 5 ... gives 30; a packet without '>' throws here and is logged
                    // by the inner catch.
                    final String receivedPacketPRI = rawPacketMessage.substring(1, rawPacketMessage
                            .indexOf(">"));
                    if (receivedPacketPRI.equals(defaultPri1)
                            || receivedPacketPRI.equals(defaultPri)) {
                        if (rawPacketMessage.contains("LEASE: ")) {
                            // parse reads only the leading date, e.g. Jan 5 10:20:30 from Jan 5
                            // 10:20:30 host LEASE: ..., and ignores the rest.
                            final String sysDate = rawPacketMessage.substring(rawPacketMessage
                                    .indexOf(">") + 1);

                            Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            try {
                                c.setTime(logDateFormat.parse(sysDate));
                                c.set(Calendar.YEAR, year);
                            } catch (ParseException ex) {
                                LOGGER.log(Level.WARNING, String.format("Invalid date from syslog server(%1$s)", sysDate), ex);
                                continue;
                            }
                            // The message is cut to start at the LEASE prefix that
                            // SyslogMessageParser requires.
                            rawPacketMessage = rawPacketMessage.substring(rawPacketMessage
                                    .indexOf(SyslogMessageParser.MSG_IDENTIFIER));

                            MessagePacket packet = new MessagePacket(rawPacketMessage, c
                                    .getTimeInMillis());
                            for (SysLogPacketListener listener : listenerList) {
                                listener.processPacket(packet);
                            }
                        } else if (rawPacketMessage.indexOf(SyslogMessageParser.SHUTDOWN_MESSAGE) >= 0
                                && packet.getAddress().isLoopbackAddress()) {
                            stopListen();
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Once stopListen has cleared active and closed the socket, the resulting
                    // receive exception is not logged.
                    if (active) {
                        LOGGER.log(Level.SEVERE, e.getMessage(), e);
                    }
                }

            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        }

        // Reached whenever the loop ends or the socket cannot be opened; the process then
        // terminates.
        try {
            container.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    @Inject
    public void setPicoContainer(DefaultPicoContainer container) {
        this.container = container;
    }

    @Inject
    public void setServerProperties(BaseServerProperties properties) {
        this.properties = properties;
    }

    @Inject
    public void setThreadGroup(ThreadGroup threadGroup) {
        receiverThread = new Thread(threadGroup, this, "Syslog listener thread");
        receiverThread.setDaemon(false);
    }

    @PostConstruct
    public void start() {
        receiverThread.start();
    }

    @PreDestroy
    public void stopListen() {
        // Closing the socket makes a blocked receive throw, so the loop sees active false and
        // exits.
        active = false;
        if (socket != null) {
            socket.close();
        }
    }
}
