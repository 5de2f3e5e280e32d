package com.braritro.powerpro.gateway.agent.messaging;

import com.braritro.powerpro.internet.mserver.queue.BaseRunnable;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.internet.mserver.queue.QueueObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WriterRunnable extends BaseRunnable {
	private static final Logger LOGGER = Logger.getLogger(WriterRunnable.class.getName());
	private static final String UTF_8 = "utf-8";
	private static final long TEN_SECONDS = 10 * 1000;
	private static final TreeSet<QueueObject> EMPTY_SET = new TreeSet<>();
	private MessageQueue messageQueue;
	private boolean paused = false;
	private byte[] PING;

	WriterRunnable(final OutputStream outputStream, final MessageQueue messageQueue) {
		setOutputStream(outputStream);
		this.messageQueue = messageQueue;
		try {
			// If the encoding is unsupported, PING stays null.
			PING = "PING".getBytes(UTF_8);
		} catch (UnsupportedEncodingException uee) {
			// Ignore UTF-8 should be supported everywhere
		}
	}

	/**
	 * Sends the identifier and waits up to ten seconds for the String "OK"; any other reply or a
	 * timeout means failure.
	 */
	boolean initialize(final String agentIdentifier, final ReaderRunnable readerRunnable) throws IOException, InterruptedException {
		writeData(agentIdentifier.getBytes(UTF_8), true, false);
		Object response = readerRunnable.peek(TEN_SECONDS);
		if (response == null)
			return false;
		if (response instanceof String && response.equals("OK"))
			return true;
		return false;
	}

	private void returnMessagesToQueue(final Collection<QueueObject> messages) {
		for (QueueObject object : messages)
			messageQueue.returnBackToQueue(object, null);
	}

	@Override
	public void run() {
		try {
			long lastWrite = System.currentTimeMillis();
			while (!Thread.currentThread().isInterrupted()) {
				lastWrite = checkWriteQueue(lastWrite);
			}
		} catch (InterruptedException ex) {
			LOGGER.info("Writer thread has been interrupted! Exiting writer thread.");
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}

	/**
	 * When paused, only high-priority messages are sent and the loop pings until some arrive or
	 * pause is lifted; otherwise up to five messages are popped.
	 */
	private long checkWriteQueue(long lastWrite) throws Exception {
		// The shared empty set is only read here, never changed, because writeMessages removes
		// only from new sets.
		TreeSet<QueueObject> messages = EMPTY_SET;
		if (paused)
			do {
				if (!paused)
					break;
				lastWrite = ping(lastWrite);
				messages = new TreeSet<>(messageQueue.popHighPriorityMessages(null));
			} while (messages.isEmpty());
		else
			messages = new TreeSet<>(messageQueue.popMessages(null, 5));
		if (messages.isEmpty())
			lastWrite = ping(lastWrite);
		else {
			writeMessages(messages);
			lastWrite = System.currentTimeMillis();
		}
		return lastWrite;
	}

	/**
	 * Sends PING only when more than ten seconds have passed since the last write, then always
	 * sleeps 100 ms.
	 */
	private long ping(long lastWrite) throws IOException, InterruptedException {
		if (System.currentTimeMillis() - lastWrite > TEN_SECONDS) {
			// Ping the other side to let it know that this endpoint is up and alive
			writeData(PING, true, false);
			lastWrite = System.currentTimeMillis();
		}
		// Sleep 100 ms if there is no new messages
		Thread.sleep(100);
		return lastWrite;
	}

	private void writeMessages(TreeSet<QueueObject> messages) throws Exception {
		while (!messages.isEmpty()) {
			Iterator<QueueObject> it = messages.iterator();
			while (it.hasNext()) {
				QueueObject object = it.next();
				// Priority 0 means high priority here. Before sending each one, newly queued
				// high-priority messages are merged in and the iteration restarts in sorted order.
				if (object.getPriority() == 0) {
					// Scroll all high priority messages into current set and continue from beginning of
					// the list
					TreeSet<QueueObject> highPriorityMessages = new TreeSet<QueueObject>(messageQueue.popHighPriorityMessages(null));
					if (!highPriorityMessages.isEmpty()) {
						highPriorityMessages.addAll(messages);
						messages = highPriorityMessages;
						break;
					}
				}
				// The last argument tells writeData whether more messages follow in this batch.
				try {
					// Write data into output stream
					writeData(object.getSerializedObject(), false, it.hasNext());
				} catch (IOException e) {
					// Return back unprocessed (including the failed one) messages
					returnMessagesToQueue(messages);
					// Rethrow exception
					throw e;
				}
				// Removed only after confirmation, so on failure the failed message goes back to
				// the queue with the unsent ones.
				try {
					// Confirm the message in the queue
					messageQueue.confirmMessage(object.getId());
					// If no exception thrown remove message from queue
					it.remove();
				} catch (Exception e) {
					// Return back unprocessed (including the failed one) messages
					returnMessagesToQueue(messages);
					// Rethrow exception
					throw e;
				}
			}
		}
	}

	/**
	 * The flag is not volatile, so the writer thread may see the change late.
	 */
	void pause() {
		LOGGER.log(Level.INFO, "Pausing packet transmissions");
		paused = true;
	}

	void restore() {
		LOGGER.log(Level.INFO, "Restoring packet transmissions");
		paused = false;
	}
}
