/*
 * Runs a loop that reads objects from an input stream and appends each non-null one to a shared
 * list, notifying under the list's lock. Callers take the oldest object with peek, which waits in
 * 10 ms slices until its timeout elapses and then returns null.
 */
package com.braritro.powerpro.gateway.agent.messaging;

import com.braritro.powerpro.internet.mserver.queue.BaseRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReaderRunnable extends BaseRunnable {
	private static final Logger LOGGER = Logger.getLogger(ReaderRunnable.class.getName());
	private final List<Object> readQueue = new ArrayList<>();

	ReaderRunnable(final InputStream inputStream) {
		setInputStream(inputStream);
	}

	/**
	 * A timeout of zero or less returns null without checking the list.
	 */
	Object peek(final long timeOutInMs) throws InterruptedException {
		final long startTime = System.currentTimeMillis();
		synchronized (readQueue) {
			while (System.currentTimeMillis() - startTime < timeOutInMs) {
				if (!readQueue.isEmpty())
					return readQueue.remove(0);
				readQueue.wait(10);
			}
			// Timeout occurred
			return null;
		}
	}

	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted())
			try {
				Object object = readObject();
				if (object != null) {
					checkForMore();
					synchronized (readQueue) {
						readQueue.add(object);
						readQueue.notify();
					}
				}
			} catch (SocketTimeoutException se) {
				// Ignore socket timeout exception
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				// Socket timeouts keep the loop going; any other IOException stops reading for
				// good.
				break;
			}
	}
}
