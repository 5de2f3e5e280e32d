/*
 * Listens for SNMP traps on a UDP address and port taken from ServerProperties. Each received PDU
 * goes to SnmpCommandResponderImpl, which checks the community and posts trap packets to the
 * message queue. A dedicated thread in the given ThreadGroup is started by start and stopped by
 * stopServer through interruption. While the transport runs, that thread only waits on the
 * responder's monitor, waking for each processed PDU, until it is interrupted and then closes the
 * session.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.monitorserver.ServerProperties;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SNMPTrapServer implements Runnable {
    
    private final static Logger logger = Logger.getLogger (SNMPTrapServer.class.getName ());
	
	private final SnmpCommandResponderImpl trapResponder;
    private Thread trapServerThread;
    private ServerProperties serverProperties;

    /**
     * Constructor
     */
    public SNMPTrapServer (ThreadGroup threadGroup, MessageQueue messageQueue, ServerProperties serverProperties){
        // The thread is created here but only runs once start is called.
        trapServerThread = new Thread (threadGroup, this, "SNMP Trap Server thread");
		trapResponder = new SnmpCommandResponderImpl(messageQueue, serverProperties.getSnmpCommunity());
        this.serverProperties = serverProperties;
    }
    
    @PostConstruct
    public void start () {
        // Start the SNMP server
        trapServerThread.start();
    }
    
    public void run () {
        Snmp snmp = null;
        try {
			TransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress(serverProperties.getSnmpBindAddress(),
					serverProperties.getSnmpTrapPort()));
            snmp = new Snmp(transport);
            snmp.addCommandResponder(trapResponder);
            // After listen, incoming PDUs are delivered to the responder on the transport's own
            // listening thread, not on this one.
            transport.listen ();
            
            try {
                // Wait for trap ...
                logger.info ("Waiting for Trap ...");
                do {
                    synchronized (trapResponder) {
                        // processPdu calls notifyAll on the responder, so each incoming PDU wakes
                        // this wait. An interrupt ends the wait with InterruptedException.
                        trapResponder.wait ();
                        if (!Thread.currentThread ().isInterrupted())
                            logger.log (Level.FINE, "Receive Trap");
                    }
                } while (!Thread.currentThread ().isInterrupted ());
            } catch (InterruptedException e) {
                // The thread was probably interrupted: exit.
                Thread.currentThread().interrupt();
            }
        }
        catch (Throwable t) {
            // Any failure, including a failed bind, is rethrown as an unchecked exception after
            // the finally block closes the session.
            throw new UndeclaredThrowableException(t);
        }
        finally {
            // Close the SNMP session 
            if (snmp != null) {
                try {
                    snmp.close();
                    logger.info ("ClosingSession Trap");
                }
                catch (IOException e) {
                    // Do nothing ...
                }
            }
        }
    }
    
    @PreDestroy
    public void stopServer () {
        // Interrupting makes the pending wait throw, which ends run and closes the session.
        trapServerThread.interrupt ();
    }
}
