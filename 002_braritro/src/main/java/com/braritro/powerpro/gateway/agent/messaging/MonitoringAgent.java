/*
 * Keeps a socket connection to the central server up and runs one reader thread and one writer
 * thread on it. The agent thread retries the connection every ten seconds. On success it hands the
 * socket streams to a ReaderRunnable and to a WriterRunnable built with messageQueue. It then
 * polls every 100 ms until either worker thread ends, stops the other, closes the socket, fires
 * ConnectionLost and connects again. rwLock guards the reader runnable and the two worker threads,
 * which other threads read through getReaderRunnable. Interrupting the agent thread through stop
 * ends the loop.
 */
package com.braritro.powerpro.gateway.agent.messaging;

import com.braritro.powerpro.agent.AgentIdentifier;
import com.braritro.powerpro.agent.MainThreadGroup;
import com.braritro.powerpro.agent.ServerAddress;
import com.braritro.powerpro.agent.ServerPort;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.internet.mserver.queue.QueueObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.SocketFactory;

@Singleton
public class MonitoringAgent implements MessagingAgent, Runnable {

    /**
     * Read timeout set on every new socket.
     */
    private static final int FIFTEEN_SEONDS = 15 * 1000;
    private static final int HUNDRED_MS = 100;
    /**
     * Pause between failed connection attempts.
     */
    private static final int TEN_SECONDS = 10 * 1000;

    private final Object rwLock = new Object();
    @Inject
    private Logger logger;
    @Inject
    private MainThreadGroup threadGroup;
    private WriterRunnable writerRunnable;
    private ReaderRunnable readerRunnable;

    @Inject
    private MessageQueue messageQueue;
    private Socket socket;
    private Thread agentThread;
    private Thread readerThread;
    private Thread writerThread;
    @Inject
    private Event<ConnectionEstablished> connectionEstablishedEvent;
    @Inject
    private Event<ConnectionLost> connectionLostEvent;
    @Inject
    @ServerPort
    private int port;
    @Inject
    @ServerAddress
    private String serverAddress;
    @Inject
    @AgentIdentifier
    private String agentIdentifier;

    /**
     * Builds an agent by hand instead of through injection, with a local server address, port 8192
     * and a MessageQueue whose jobs keep nothing. Each load job returns the same serialized
     * string, and the insert and delete jobs do nothing. It then posts 200,000 messages, each a
     * long fixed text with the loop counter appended.
     */
    public static void main(String[] args) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject("TEST STRING OBJECT");
            oos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MonitoringAgent ma = new MonitoringAgent();
        ma.threadGroup = new MainThreadGroup("Monitoring agent thread group");
        ma.agentIdentifier = "default";
        ma.port = 8192;
        ma.serverAddress = "localhost";
        ma.messageQueue = new MessageQueue() {
            {
                // The anonymous subclass calls initializeQueue in its instance initializer, so the
                // queue is ready before start is called.
                this.initializeQueue();
            }

            @Override
            protected PersistenceTask getLoadJob(final QueueObject result) {

                return new PersistenceTask() {
                    @Override
                    public void run() throws Exception {
                        result.setSerializedObject(baos.toByteArray());

                    }
                };
            }

            @Override
            protected PersistenceTask getDeleteJob(final Long messageId) {
                return new PersistenceTask() {
                    @Override
                    public void run() throws Exception {

                    }
                };
            }

            @Override
            protected PersistenceTask getInsertJob(final QueueObject queueObject) {
                return new PersistenceTask() {
                    @Override
                    public void run() throws Exception {

                    }
                };
            }
        };
        ma.start();
        synchronized (ma) {
            // Nothing shown notifies this monitor, so the wait is a pause of up to three seconds
            // that gives the agent thread time to connect before posting begins.
            ma.wait(3000);
        }
        for (int i = 0; i < 2 * 100 * 1000; i++) {
            try {
                ma.messageQueue.postMessage("TEST MESSAGE aasfas;dljf;asdlkf;asldkf';asdlkf';asdlkfas;dlfkas';dlkf'asd;lkfasd';lkfasd;lfkasd;'lkfas';lfk;a'slkfa's;dlkf;a'slkf;'lasdkf;'lasdkf;'alsdkf;'aslkf;'asldkf';alsdkf';alsdkf';asldkf';asldkf';alsdkf;'alsdkf;'lasdkf';alsdkf;'lasdkf;'adlskf;laskdf;'lasdkf;'lasdkf;lasdkf';asdlkf;'aslkdf;'alsdkf;'laskdf';laskdf;'lsadkf;lkasdfpoqwierpoiqwer[poiqwep[roiwqe[proiqwe[proiqwep[oriqwep[oriqwp[]eoi;odlkdfsjgl;ksdfjg;ldsfkjg;ldfskj;glkjwoeirt8uweroiutpowierutopiewrutoiwerutew[irout[erijhgs'kdjgsdkfjg;ldsfkjglsdfkjg;lsdfkjg;lksdfjioewurt[oiwerut[erut[pweroit[powerit[poweir[tpoewiutp[oweirt[poewrit[poeilkdsfjg;lskdfjgl;dkjgs;lkjsdf;lksdjg;lkjgsd'kjgds'lkfjg'sdfkljglkdsfjg;lkdsjfg;lsdkfjl;ksdgfjs;dlkjg;sldfkgjsld;fkgjsd;lkjgd;slkj" + i, 0, 10 * 1000, 0, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.out.println("All messages posted");
    }

    @PostConstruct
    public void start() {
        this.agentThread = new Thread(threadGroup, this, "Monitoring Agent main thread");
        agentThread.start();
    }

    @Override
    public ReaderRunnable getReaderRunnable() {
        synchronized (rwLock) {
            return readerRunnable;
        }
    }

    @Override
    public void pause() {
        // Before the first connection attempt there is no writer, and pause and resume do nothing.
        if (writerRunnable != null)
            writerRunnable.pause();
    }

    @Override
    public void resume() {
        if (writerRunnable != null)
            writerRunnable.restore();
    }

    @Override
    public void run() {
        // Counts connections, so ConnectionEstablished fires only on reconnects and not on the
        // first connection.
        int i = 0;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                synchronized (rwLock) {
                    // Clearing these under the lock makes getReaderRunnable return null while
                    // reconnecting. MessageDistributorImpl then sleeps instead of peeking a dead
                    // reader.
                    readerRunnable = null;
                    readerThread = null;
                    writerThread = null;
                }
                while (!tryConnect())
                    Thread.sleep(TEN_SECONDS);
                Thread.sleep(HUNDRED_MS);
                if (i != 0)
                    if (connectionEstablishedEvent != null)
                        connectionEstablishedEvent.fire(new ConnectionEstablished());
                i++;
                //We should be connected here
                while (writerThread.isAlive() && readerThread.isAlive())
                    Thread.sleep(HUNDRED_MS);
                // The surviving worker is interrupted so it does not outlive the socket it uses.
                if (readerThread.isAlive())
                    readerThread.interrupt();
                if (writerThread.isAlive())
                    writerThread.interrupt();
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connectionLostEvent != null)
                    connectionLostEvent.fire(new ConnectionLost());
            } catch (InterruptedException ie) {
                // On shutdown, the workers are interrupted under the lock. If shutdown comes
                // mid-reconnect, the fields may be null.
                synchronized (rwLock) {
                    if (readerThread != null)
                        readerThread.interrupt();
                    if (writerThread != null)
                        writerThread.interrupt();
                }
                closeSocket();
                break;
            }
        }
    }

    /**
     * Interrupting the agent thread ends run() through the InterruptedException branch, which also
     * interrupts the worker threads and closes the socket.
     */
    @PreDestroy
    public void stop() {
        this.agentThread.interrupt();
    }

    /**
     * Returns false on a refused connection or a failed handshake, and the caller retries. The
     * socket is closed on the handshake failure path.
     */
    private boolean tryConnect() throws InterruptedException {
        try {
            // A refused or unreachable server yields false, and run retries after ten seconds.
            socket = SocketFactory.getDefault().createSocket(serverAddress, port);
        } catch (IOException ce) {
            return false;
        }
        try {
            socket.setSoTimeout(FIFTEEN_SEONDS);
            // These locals shadow the fields. The fields are set only after the handshake
            // succeeds, so getReaderRunnable never returns a reader whose handshake failed.
            ReaderRunnable readerRunnable = new ReaderRunnable(socket.getInputStream());
            Thread readerThread = new Thread(readerRunnable, "Reader thread");
            // The reader thread runs before initialize, which is given the reader runnable.
            readerThread.start();
            writerRunnable = new WriterRunnable(socket.getOutputStream(), messageQueue);
            if (!writerRunnable.initialize(agentIdentifier, readerRunnable)) {
                // On a failed handshake, the reader thread that was already started is stopped,
                // and the socket is closed before returning false.
                readerThread.interrupt();
                closeSocket();
                return false;
            }
            Thread writerThread = new Thread(writerRunnable);
            writerThread.start();
            // All three fields are set in one locked step, so a thread calling getReaderRunnable
            // sees either none or all of them.
            synchronized (rwLock) {
                this.readerThread = readerThread;
                this.readerRunnable = readerRunnable;
                this.writerThread = writerThread;
            }
            return true;
        } catch (IOException e) {
            // An IOException from configuring the socket or getting its streams is logged, and the
            // socket is closed. The attempt then counts as failed, like a refused connection.
            logger.log(Level.SEVERE, e.getMessage(), e);
            closeSocket();
            return false;
        }
    }

    private void closeSocket() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
