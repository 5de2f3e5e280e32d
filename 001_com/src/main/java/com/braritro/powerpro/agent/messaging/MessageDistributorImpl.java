/*
 * Collects incoming messages from the agent's reader thread in batches and passes each message to
 * every listener registered for its class or any of its supertypes. A dedicated thread runs the
 * loop in run, which is created by setThreadGroup, started by start and interrupted by stop.
 * String messages are handled here as pause and resume commands for the agent and are not passed
 * on. Registration and distribution share one lock on the listener map, so listeners cannot be
 * added while a batch is being delivered.
 */
package com.braritro.powerpro.agent.messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.picocontainer.annotations.Inject;

/**
 * Thread that distributes messages to registered listeners
 *
 */
public class MessageDistributorImpl implements MessageDistributor, Runnable {
	private final static Logger logger = Logger.getLogger(MessageDistributorImpl.class.getName());
	private MessagingAgent agent;
	/**
	 * Static, so every instance shares the same registrations; the map object also serves as the
	 * lock for registration and delivery.
	 */
	private static final Map<Class<?>, List<MessageListener>> messageListenersMap = new HashMap<Class<?>, List<MessageListener>>();
	private Thread agentThread;

	/* (non-Javadoc)
	 * @see com.braritro.powerpro.agent.messaging.MessageDistributor#addMessageListener(java.lang.Class, com.braritro.powerpro.agent.messaging.MessageListener)
	 */
	public void addMessageListener(Class<?> messageClass, MessageListener listener) {
		synchronized (messageListenersMap) {
			List<MessageListener> messageListeners;
			// On a first registration the first pass stores an empty list and the second pass
			// reads it back, so listeners for one class collect in one list; the same listener
			// added twice is called twice.
			do {
				messageListeners = messageListenersMap.get(messageClass);
				if (messageListeners == null) {
					messageListenersMap.put(messageClass, new ArrayList<MessageListener>());
				}
			} while (messageListeners == null);
			messageListeners.add(listener);
		}
	}

	private void distributeMessages(final List<Object> messagesList) {
		// The lock is held for the whole batch, including every listener callback.
		synchronized (messageListenersMap) {
			//send beginProcessing notification
			for (List<MessageListener> messageListeners : messageListenersMap.values()) {
				for (MessageListener listener : messageListeners) {
					listener.beginProcessing();
				}
			}
			//distribute the actual messages
			for (Object message : messagesList) {
				for (Class<?> key : messageListenersMap.keySet()) {
					// Matching is by supertype: an Integer message reaches listeners registered
					// under Integer, Number and Object alike, once per matching key.
					if (key.isAssignableFrom(message.getClass())) {
						List<MessageListener> messageListeners = messageListenersMap.get(key);
						for (MessageListener listener : messageListeners) {
							try {
								listener.processMessage(message);
							} catch (Throwable e) {
								// Only processMessage failures are caught; an exception from
								// beginProcessing or endProcessing leaves run and ends the thread.
								logger.log(Level.SEVERE, String.format("Error while processing message of type %1$s", message.getClass().getSimpleName()), e);
							}
						}
					}
				}
			}
			//send endProcessing notification
			for (List<MessageListener> messageListeners : messageListenersMap.values()) {
				for (MessageListener listener : messageListeners) {
					listener.endProcessing();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Reused for every batch and cleared at the start of each one.
		List<Object> messagesList = new ArrayList<Object>();
		//loop until the thread has been interrupted
		while (! Thread.currentThread().isInterrupted()) {
			messagesList.clear();
			Object message = null;
			// Builds one batch: keeps reading until a read returns null or 50 non-String messages
			// have been gathered.
			do {
				if (agent.getReaderThread() != null) {
					try {
						// Waits up to 100 ms and returns null on timeout, which ends the current
						// batch.
						message = agent.getReaderThread().peek(100L);
					} catch (InterruptedException e) {
						// Restores the interrupt flag so the outer loop ends once the messages
						// already gathered have been distributed.
						Thread.currentThread().interrupt();
						break;
					}
				} else {
					//wait briefly and continue, there is no reader
					try {
						// No reader exists while disconnected; message stays null, so the batch
						// ends after this pause.
						Thread.sleep(1);
					} catch (InterruptedException e) {
						return;
					}
				}
				// A String still counts as a received message and keeps the batch loop reading,
				// but it is not added to the batch.
				if (message instanceof String) {
					//System agent messages
					String messageStr = (String)message;
					if (messageStr.equalsIgnoreCase("PAUSE")) {
						agent.pause();
					} 
					if (messageStr.equalsIgnoreCase("RESUME")) {
						agent.resume();
					}
				} else {
					if (message != null) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine(String.format("Message of type %1$s has been received", message.getClass().getSimpleName()));
						}
						messagesList.add(message);
					}
				}
			} while (message != null && messagesList.size() < 50);
			if (!messagesList.isEmpty()) {
				distributeMessages(messagesList);
			}
		}
	}

	@Inject
	
	/**
	 * Setter for the injected messaging agent 
	 */
	public void setMessagingAgent(MessagingAgent agent) {
		this.agent = agent;
	}

	@Inject
	
	/**
	 * DepInjector will use this thread group 
	 * @param threadGroup
	 */
	public void setThreadGroup(ThreadGroup threadGroup) {
		// Must be called before start, because the thread that start launches is created here.
		agentThread = new Thread(threadGroup, this, "Message distribution thread");
	}

	@PostConstruct
	/**
	 * Start main agent thread 
	 */
	public void start() {
		agentThread.start();
	}

	@PreDestroy
	/**
	 * Stop main agent thread
	 */
	public void stop() {
		// The loop sees the interrupt at its next check, in peek or in sleep.
		agentThread.interrupt();
	}
}
