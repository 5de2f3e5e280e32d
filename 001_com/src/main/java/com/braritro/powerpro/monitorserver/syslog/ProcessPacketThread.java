/*
 * Collects syslog packets and hands them to a worker thread, which parses each packet into a
 * property map and posts it to a message queue. processPacket appends to a shared list and wakes
 * the worker, and the worker takes packets from the head of that list. While processing, it
 * records the ip: value against each upper-cased mac: value, so getIpByMac can answer lookups. The
 * constructor registers the listener, but the worker runs only after start is called, and stop
 * interrupts it.
 */
package com.braritro.powerpro.monitorserver.syslog;

import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.syslog.server.MessagePacket;
import com.braritro.powerpro.syslog.server.SysLogPacketListener;
import com.braritro.powerpro.syslog.server.SyslogMessageParser;
import com.braritro.powerpro.syslog.server.SyslogPacketReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class ProcessPacketThread implements SysLogPacketListener, Runnable {
	private static final Logger logger = Logger.getLogger(ProcessPacketThread.class.getName());
	/**
	 * Every access, from both processPacket and the worker, is synchronized on this list, which is
	 * also the wait/notify monitor.
	 */
	private final List<MessagePacket> messages = new ArrayList<MessagePacket>();
	private Thread processThread;
	private MessageQueue messageQueue;
	/**
	 * Maps upper-cased MAC to the last ip: seen for it, so later packets overwrite earlier ones.
	 */
	private Map<String, String> leaseMap = new HashMap<String, String>();

	public ProcessPacketThread(ThreadGroup group, SyslogPacketReceiver receiver, MessageQueue messageQueue) {
		processThread = new Thread(group, this, "Syslog message process thread");
		this.messageQueue = messageQueue;
		receiver.addListener(this);
	}

	@PostConstruct
	public void start() {
		processThread.start();
	}

	@PreDestroy
	public void stop() {
		processThread.interrupt();
	}

	public String getIpByMac(String mac) {
		// Upper-casing matches how processMessage stores keys, so "aa:bb" finds an entry stored
		// from "AA:BB".
		return mac != null ? leaseMap.get(mac.toUpperCase()) : null;
	}

	private void processMessage(MessagePacket message) throws Exception {
		Map<String, Object> propertyMap = SyslogMessageParser.parseMessage(message);
		String mac = (String) propertyMap.get("mac:");
		if (mac != null) {
			mac = mac.toUpperCase();
			// A packet with mac: but no ip: stores null over any earlier address.
			leaseMap.put(mac, (String) propertyMap.get("ip:"));
		}

		messageQueue.postMessage(propertyMap, 0, -1L, null, true);
	}

	@Override
	public void processPacket(MessagePacket packet) {
		synchronized (messages) {
			messages.add(packet);
			// Wakes the worker if it is in its timed wait.
			messages.notifyAll();
		}
	}

	@Override
	public void run() {
		if (Thread.currentThread().isInterrupted()) {
			logger.info("Exiting from Service");
			return;
		}

		try {
			while (!Thread.currentThread().isInterrupted()) {
				MessagePacket message = null;
				synchronized (messages) {
					if (messages.isEmpty()) {
						// The 100 ms timeout makes the loop recheck the interrupt flag; an
						// interrupt during the wait throws InterruptedException and ends the
						// thread through the outer catch.
						messages.wait(100);
					} else {
						message = messages.remove(0);
					}
				}

				// Processing runs outside the lock, so producers are not blocked while a message
				// is parsed and posted.
				if (message != null) {
					try {
						processMessage(message);
					} catch (Exception ex) {
						logger.log(Level.SEVERE, "Error while processing message!", ex);
						// Only IOException and InterruptedException end the loop; any other
						// exception is logged and the next message is handled.
						if (ex instanceof IOException) {
							throw (IOException) ex;
						} else if (ex instanceof InterruptedException) {
							throw (InterruptedException) ex;
						}
					}
				}
			}
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "Error while waiting for communication!", ex);
		} catch (InterruptedException e) {
			logger.info("Exiting from process messages thread");
		}
	}
}
