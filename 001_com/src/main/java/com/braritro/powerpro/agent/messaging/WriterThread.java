/*
 * Sends queued messages to the monitoring server over the connection's output stream. The
 * constructor sends the agent identifier and waits up to ten seconds for an "OK" from the paired
 * ReaderThread; only then does the thread start. run repeatedly pops messages from the shared
 * MessageQueue, writes them, confirms each one, and returns unsent ones to the queue when a write
 * fails. While paused it sends only high-priority messages. When nothing has been written for ten
 * seconds it sends "PING".
 */
package com.braritro.powerpro.agent.messaging;

import com.braritro.powerpro.internet.mserver.queue.BaseThread;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.internet.mserver.queue.QueueObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This thread reads messages from the queue and sends them to
 * the monitoring server
 *
 */
public class WriterThread extends BaseThread {
	private final static Logger LOGGER = Logger
			.getLogger(WriterThread.class.getName());

	private final static String UTF_8 = "utf-8";
	private final static long TEN_SECONDS = 1000 * 10;
	/**
	 * Read-only placeholder; each pass replaces it with a new set before anything is added.
	 */
	private final static TreeSet<QueueObject> EMPTY_SET = new TreeSet<QueueObject>();

	/**
	 * Shared with the rest of the agent; messages are popped from it, confirmed after sending, or
	 * returned after failure.
	 */
	private MessageQueue messageQueue;

	/**
	 * Set by pause and restore, and checked on every pass of checkWriteQueue.
	 */
	private boolean paused = false;

	WriterThread(OutputStream outputStream, ReaderThread readerThread, String agentIdentifier, MessageQueue messageQueue)
			throws IOException, InterruptedException {
		super("Writer thread", outputStream);
		this.messageQueue = messageQueue;
		//send the agent identifier to the server
		writeData(agentIdentifier.getBytes(UTF_8), true, false);
		//check for acknowledgement - the server sends back OK if it works fine
		Object response = readerThread.peek(TEN_SECONDS);
		// Starts only on the exact String "OK"; on silence or any other reply the thread is left
		// unstarted, so isAlive is false and MonitoringAgent drops the connection.
		if (response != null) {
			if (response instanceof String && response.equals("OK")) {
				//start the thread
				start();
			} else {
				interrupt();
			}
		} else {
			//interrupt the thread
			interrupt();
		}
	}

	private void returnMessagesToQueue(Collection<QueueObject> messages) {
		for (QueueObject object : messages) {
			// Each unsent message goes back with 0 as the second argument.
			messageQueue.returnBackToQueue(object, 0);
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@SuppressWarnings("SleepWhileInLoop")
	public void run() {
		try {
			long lastWrite = System.currentTimeMillis();
			//main loop, runs until the thread gets interrupted
			while (! isInterrupted()) {
				// Each pass returns the time of the last write, which ping uses for its ten-second
				// rule.
				lastWrite = checkWriteQueue(lastWrite);
			}
		} catch (InterruptedException ex) {
			LOGGER
					.info("Writer thread has been interrupted! Exiting writer thread.");
		} catch (Exception ex) {
			// Any other failure, such as a write IOException, is logged and ends the thread, which
			// MonitoringAgent sees as a dead connection.
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}

	@SuppressWarnings("SleepWhileInLoop")
	private long checkWriteQueue(long lastWrite) throws Exception {
		TreeSet<QueueObject> messages = EMPTY_SET;
		if (paused) {
			//paused state, wait for high priority messages
			do {
				if (! paused)
					break;
				lastWrite = ping(lastWrite);
				// TreeSet orders the popped messages by the natural order of QueueObject.
				messages = new TreeSet<QueueObject>(messageQueue
						.popHighPriorityMessages(null));
			} while (messages.isEmpty());
		} else {
			//check the queue
			messages = new TreeSet<QueueObject>(messageQueue.popMessages(null, 5));
		}
		//looks like there are no messages in the queue
		if (messages.isEmpty()) {
			lastWrite = ping(lastWrite);
		} else {
			//write messages
			writeMessages(messages);
			lastWrite = System.currentTimeMillis();
		}
		return lastWrite;
	}

	@SuppressWarnings("SleepWhileInLoop")
	private long ping(long lastWrite) throws IOException, InterruptedException {
		// Pings only after more than 10000 ms without a write; every call still sleeps 100 ms,
		// which sets the idle polling rate.
		if (System.currentTimeMillis() - lastWrite > TEN_SECONDS) {
			//ensure connection, send "PING"
			writeData("PING".getBytes(UTF_8), true, false);
			lastWrite = System.currentTimeMillis();
		}
		Thread.sleep(100);
		return lastWrite;
	}

	private void writeMessages(TreeSet<QueueObject> messages) throws Exception {
			// Loops until every message in the set has been written and confirmed.
			while (! messages.isEmpty()) {
				Iterator<QueueObject> it = messages.iterator();
				while (it.hasNext()) {
					QueueObject object = it.next();
					//check for a high priority message
					if (object.getPriority() == 0) {
						// Before each priority-0 message, any waiting high-priority messages are
						// popped and merged with the rest, and the iteration starts again over the
						// merged set.
						TreeSet<QueueObject> highPriorityMessages = new TreeSet<QueueObject>(messageQueue
																	   .popHighPriorityMessages(null));
						if (! highPriorityMessages.isEmpty()) {
							highPriorityMessages.addAll(messages);
							messages = highPriorityMessages;
							break;
						}
					}
					try {
						// The last argument says whether more messages follow in this pass.
						writeData(object.getSerializedObject(), false, it.hasNext());
					} catch (IOException e) {
						// Puts the current message and all messages still unsent back in the
						// queue, then rethrows, which ends the thread.
						returnMessagesToQueue(messages);
						throw e;
					}
					try {
						messageQueue.confirmMessage(object.getId());
						// A message leaves the set only after its confirmation succeeds.
						it.remove();
					} catch (Exception e) {
						returnMessagesToQueue(messages);
						throw e;
					}
				}
			}
	}

	public void pause() {
		LOGGER.log(Level.INFO, "Pausing packet transmissions");
		paused = true;
	}

	public void restore() {
		LOGGER.log(Level.INFO, "Restoring packet transmissions");
		paused = false;
	}

}
