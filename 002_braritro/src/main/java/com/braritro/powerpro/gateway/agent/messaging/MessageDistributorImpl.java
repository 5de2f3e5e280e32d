package com.braritro.powerpro.gateway.agent.messaging;

import com.braritro.powerpro.agent.MainThreadGroup;
import com.braritro.powerpro.agent.Service;
import com.braritro.powerpro.internet.mserver.InfoPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Distributes messages received by the messaging agent to CDI observers
 */
@Service
@Singleton
public class MessageDistributorImpl implements Runnable {
    /**
     * Available logger
     */
    @Inject
    private Logger logger;
    /**
     * Source of incoming messages. Its reader runnable may be null until a connection exists.
     */
    @Inject
    private MessagingAgent agent;
    @Inject
    private MainThreadGroup threadGroup;
    private Thread agentThread;
    /**
     * CDI event used to distribute messages in CDI container
     */
    @Inject
    private Event<Object> objectMessageEvent;
    /**
     * Thread pool used to distribute messages in CDI container
     */
    private ExecutorService executorService = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(threadGroup, r);
        }
    });

    /**
     * Annotation used for filtering messages to CDI listeners
     */
    class ObserverSelectorLiteral extends AnnotationLiteral<ObserverSelector> implements ObserverSelector{
        private String value;

        ObserverSelectorLiteral(String value) {
            this.value = value;
        }

        @Override
        public String value() {
            return value;
        }

    }

    /**
     * List of packets that have been marked as processed(by some component). Whenever this class encounters 
     * InfoPackets instances, it will check if it is marked as processed. If it is, it will not send it too 
     * other CDI listeners.
     */
    private final List<InfoPacket> processedPackets = new ArrayList<>();

    /**
     * CDI listener method - marks the InfoPacket of the event as processed.
     * @param processedPacket event carrying the processed packet
     */
    public void packetProcessed(@Observes ProcessedPacket processedPacket) {
        synchronized (processedPackets) {
            processedPackets.add(processedPacket.getInfoPacket());
        }
    }

    /**
     * Distributes messages on the thread pool, InfoPackets to observers of each class from the most general one
     * @param messagesList list of messages that should be distributed
     */
    private void distributeMessages(final List<Object> messagesList) {
        // Each batch runs as one task. The list passed in is a copy, so the reader loop can reuse
        // its own list.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                for (Object message : messagesList) {
                    try {
                        if (message instanceof InfoPacket) {
                            Class messageClass = message.getClass();
                            // A stack of the class chain reversed, so the Object-level observers
                            // fire first and the concrete class last.
                            Stack<Class> classStack = new Stack<>();
                            while (messageClass != null) {
                                classStack.push(messageClass);
                                messageClass = messageClass.getSuperclass();
                            }
                            InfoPacket packet = (InfoPacket) message;
                            // Stops climbing toward the concrete class as soon as any observer has
                            // marked the packet as processed.
                            while (!classStack.isEmpty() && !processedPackets.contains(packet)) {
                                messageClass = classStack.pop();
                                objectMessageEvent.select(messageClass, new ObserverSelectorLiteral(messageClass.getSimpleName())).fire(messageClass.cast(message));
                            }
                            // Removes the mark so that the list does not grow and the same packet
                            // can be distributed again later.
                            synchronized (processedPackets) {
                                processedPackets.remove(packet);
                            }
                        } else {
                            objectMessageEvent.fire(message);
                        }
                    } catch (Exception ex) {
                        logger.log(Level.WARNING, "Error while distributing message", ex);
                    } finally {
                        // Ends the message scope after every message, so message-scoped beans
                        // never carry over to the next message on a pooled thread.
                        MessageScopeContext.MESSAGE_SCOPE_CONTEXT.deactivate();
                    }
                }
            }
        });

    }

    @Override
    public void run() {
        List<Object> messagesList = new ArrayList<>();
        while (!Thread.currentThread().isInterrupted()) {
            messagesList.clear();
            Object message = null;
            do {
                if (agent.getReaderRunnable() != null)
                    try {
                        // Waits up to 100 ms. A null result ends the current batch.
                        message = agent.getReaderRunnable().peek(100L);
                    } catch (InterruptedException e) {
                        // Interrupt while peeking ends the batch. The flag is set again so the
                        // outer loop stops after this batch.
                        Thread.currentThread().interrupt();
                        break;
                    }
                else
                    try {
                        // No reader yet. The message stays null, so the inner loop exits and the
                        // outer loop polls again.
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        return;
                    }
                // The strings PAUSE and RESUME are control commands. They are acted on here and
                // never distributed.
                if (message instanceof String) {
                    String messageStr = (String) message;
                    if (messageStr.equalsIgnoreCase("PAUSE"))
                        agent.pause();
                    if (messageStr.equalsIgnoreCase("RESUME"))
                        agent.resume();
                } else if (message != null) {
                    if (logger.isLoggable(Level.FINE))
                        logger.fine(String.format("Message of type %1$s has been received", message.getClass().getSimpleName()));
                    messagesList.add(message);
                }
            } while (message != null && messagesList.size() < 50);
            if (!messagesList.isEmpty()) {
                distributeMessages(new ArrayList<Object>(messagesList));
            }
        }
    }

    /**
     * Start basic service worker
     */
    @PostConstruct
    public void startup() {
        // The thread lives in the application group, so it shares the group of the worker threads.
        agentThread = new Thread(threadGroup, this, "Message distribution thread");
        agentThread.start();
    }

    /**
     * Kill basic service worker
     */
    @PreDestroy
    public void stop() {
        // Interrupts only the reader thread. The pool is not shut down here.
        agentThread.interrupt();
    }
}
