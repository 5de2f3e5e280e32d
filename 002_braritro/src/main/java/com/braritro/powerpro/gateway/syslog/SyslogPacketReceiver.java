/*
 * Listens for UDP syslog datagrams on the injected port, on a non-daemon thread started after
 * construction. Each datagram is cut to its first line, and only a priority of 30 or 166 is
 * handled. A "LEASE: " line gets its header timestamp parsed, set to the current year, and is
 * fired as a MessagePacket event. A "SHUTDOWN SERVER" line from loopback stops listening. When the
 * loop ends, the socket is closed and the JVM exits.
 */
package com.braritro.powerpro.gateway.syslog;

import com.braritro.powerpro.agent.MainThreadGroup;
import com.braritro.powerpro.agent.Service;
import com.braritro.powerpro.agent.SysLogPort;
import com.braritro.powerpro.syslog.server.MessagePacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.inject.Singleton;

@Service
@Singleton
public class SyslogPacketReceiver implements Runnable {

    @Inject
    Logger logger;
    
    private static final int BUFFER_SIZE = 4096;
    private DatagramSocket socket;
    private boolean active = true;
    private static final int PACKET_PRI_ID = 30;
    private static final int PACKET_PRI_ID1 = 166;

    private static final DateFormat logDateFormat = new SimpleDateFormat("MMM d HH:mm:ss");
    private Thread receiverThread;


    @Inject
    MainThreadGroup threadGroup;
    @Inject
    Event<MessagePacket> messagePacketEvent;
    @Inject
    @SysLogPort
    Integer sysLogPort;

    @Override
    public void run() {

        try {

            logger.info("Starting syslog server listener");
            byte[] logBuffer = new byte[BUFFER_SIZE];
            String defaultPRIString = "" + PACKET_PRI_ID;
            String defaultPRI1String = "" + PACKET_PRI_ID1;
            // One buffer and packet are reused for every receive, and getLength gives the size of
            // the latest datagram.
            DatagramPacket datagram = new DatagramPacket(logBuffer, logBuffer.length);
            String packetData, packetDate;
            Calendar c;
            int year;
            socket = new DatagramSocket(sysLogPort);
            String receivedPacketPRI;
            while (active) {
                try {
                    socket.receive(datagram);
                    packetData = new String(logBuffer, 0, datagram.getLength(), "utf-8");
                    if (packetData.contains("\n")) {
                        packetData = packetData.substring(0, packetData.indexOf('\n'));
                    }
                    // The text between the first character and the first '>' is the priority, so
                    // "<30>Mar 5 ..." gives "30". A line with no '>' throws here, and the catch
                    // below logs it.
                    receivedPacketPRI = packetData.substring(1, packetData.indexOf(">"));
                    if (receivedPacketPRI.equals(defaultPRI1String) || receivedPacketPRI.equals(defaultPRIString)) {
                        if (packetData.contains("LEASE: ")) {
                            // Everything after '>' goes to the parser, which reads the leading
                            // timestamp and ignores the rest.
                            packetDate = packetData.substring(packetData.indexOf(">") + 1);
                            c = Calendar.getInstance();
                            year = c.get(Calendar.YEAR);
                            try {
                                c.setTime(logDateFormat.parse(packetDate));
                                // The header format has no year, so the current year is put back
                                // in.
                                c.set(Calendar.YEAR, year);
                            } catch (ParseException e) {
                                // skip this message
                                logger.log(Level.WARNING, String.format("Invalid date from syslog server(%1$s)", packetDate), e);
                                // A bad timestamp drops only this datagram, and listening goes on.
                                continue;
                            }
                            // The event text starts at "LEASE: ", so the header before it is
                            // dropped.
                            packetData = packetData.substring(packetData.indexOf("LEASE: "));
                            MessagePacket packet = new MessagePacket(packetData, c.getTimeInMillis());
                            messagePacketEvent.fire(packet);
                        } else if (packetData.contains("SHUTDOWN SERVER") && datagram.getAddress() != null
                                && datagram.getAddress().isLoopbackAddress()) {
                            // stop this host
                            stopListen();
                            // stopListen has already closed the socket, so the loop ends at once.
                            break;
                        }
                    }
                } catch (Exception ex) {
                    // After stopListen clears active, the failure caused by closing the socket is
                    // expected and is not logged.
                    if (active) {
                        logger.log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        }
        // Reached after any stop, or when the socket can't be opened, and it ends the whole JVM.
        System.exit(0);
    }

    @PostConstruct
    public void start() {
        receiverThread = new Thread(threadGroup, this, "Syslog listener thread");
        // Non-daemon, so the JVM stays up while the listener runs.
        receiverThread.setDaemon(false);
        receiverThread.start();
    }

    @PreDestroy
    public void stopListen(){
        // Cleared before the socket is closed, so run takes the resulting receive failure as a
        // normal stop.
        active = false;
        if(socket != null){
            socket.close();
        }
    }
}
