package com.braritro.powerpro.agent.messaging;

import com.braritro.powerpro.internet.mserver.queue.BaseThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This thread reads messages from the server connection and puts
 * them into the read queue
 *
 */
public class ReaderThread extends BaseThread {
	private final static Logger LOGGER = Logger
			.getLogger(ReaderThread.class.getName());

	private final List<Object> readQueue = new ArrayList<Object>();

	/**
	 * @param inputStream
	 */
	ReaderThread(InputStream inputStream) {
		super("Reader thread", inputStream);
		start();
	}

	/**
	 * @param timeOutInMs
	 * @return, null on a time out
	 * @throws InterruptedException
	 */
	Object peek(long timeOutInMs) throws InterruptedException {
		// Bounded wait: checks the queue every 10 ms until timeOutInMs passes, and returns null on
		// a timeout instead of blocking.
		long startTime = System.currentTimeMillis();
		synchronized (readQueue) {
			while (System.currentTimeMillis() - startTime < timeOutInMs) {
				if (!readQueue.isEmpty()) {
					// Messages are taken first-in, first-out.
					return readQueue.remove(0);
				} else {
					readQueue.wait(10);
				}
			}
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		while (!isInterrupted()) {
			try {
				Object object = readObject();
				if (object != null) {
					checkForMore();
					synchronized (readQueue) {
						readQueue.add(object);
						readQueue.notify();
					}
				}
			} catch (SocketTimeoutException e) {
				// A read timeout is normal when the server is idle; only other I/O errors end the
				// thread.
				continue;
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				break;
			}
		}
	}
}
