/*
 * Collects syslog MessagePackets delivered as CDI events in a shared, synchronized list and
 * processes them on a worker thread that starts after injection and is interrupted before
 * destruction. Messages with mac, ip and lease-time properties become lease registrations. An
 * optional service_info hex string is decoded into type-length-value records: type 1 is the
 * service id, type 2 is a UTF-8 row identifier and type 3 is the marker id. If an existing lease
 * is found for the marker id, its route networks are copied into the new registration.
 */
package com.braritro.powerpro.gateway.syslog;

import com.braritro.powerpro.agent.MainThreadGroup;
import com.braritro.powerpro.agent.Service;
import com.braritro.powerpro.gateway.lease.Lease;
import com.braritro.powerpro.gateway.lease.LeaseManager;
import com.braritro.powerpro.lan.mserver.FlowNetwork;
import com.braritro.powerpro.syslog.server.MessagePacket;
import com.braritro.powerpro.syslog.server.SyslogMessageParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.inject.Singleton;

@Service
@Singleton
public class ProcessPacketThread implements Runnable {
				public static final String MAC = "mac:";
				public static final String IP = "ip:";

				private static final Logger LOGGER = Logger.getLogger(ProcessPacketThread.class
												.getName());

				/**
				 * i points at a type byte and the next byte is the length; only lengths 1, 2 and 4
				 * are read, big-endian. For bytes 01 02 01 2C, optionEnd is 3 and the value goes
				 * 1, then 1*256 + 44 = 300.
				 */
				private static long readUnsignedInt(byte[] si, int i) {
						/*
						 * Skip type
						 */

						i++;

						if (si[i] == 1 || si[i] == 4 || si[i] == 2) {
								long value = 0;
								int optionEnd = i + si[i];

								do {
										/*
										 * Skip length
										 */
										i++;

										/*
										 * Calculate next byte
										 */

										value *= 256;

										// Java bytes are signed, so 0xFF reads as -1 and adding
										// 256 turns it back into 255.
										if (si[i] < 0) {
												value += 256 + si[i];
										} else {
												value += si[i];
										}

								} while (i < optionEnd && i < si.length);

								return value;
						}

						// Any other length yields -1, which makes processMessage drop the whole
						// message.
						return -1;
				}

				private static final String LEASE_TIME = "lease-time:";

				private static final String SERVICE_INFO = "service_info:";

				private final List<MessagePacket> messages = new ArrayList<MessagePacket>();

				@Inject
				private LeaseManager leaseManager;

				private Thread processThread;

				@Inject
				private MainThreadGroup threadGroup;

				@PostConstruct
				public void start() {
						processThread = new Thread(threadGroup, this, "Syslog message process thread");
						processThread.start();
				}

				private void processMessage(MessagePacket message)
												throws UnsupportedEncodingException {
						Map<String, Object> propertyMap = SyslogMessageParser
														.parseMessage(message);
						long serviceId = -1;
						long markerId = -1;
						String rowIdentifier = null;
						if (propertyMap.containsKey(MAC) && propertyMap.containsKey(IP)
														&& propertyMap.containsKey(LEASE_TIME)) {
								String mac = (String) propertyMap.get(MAC);
								String ip = (String) propertyMap.get(IP);
								long leaseTimeOut = Long.parseLong((String) propertyMap
																.get(LEASE_TIME));

								if (propertyMap.containsKey(SERVICE_INFO)) {

										String serviceInfo = propertyMap.get(SERVICE_INFO).toString();

										// Each two hex characters form one byte, so "01022C"
										// becomes 01 02 2C, and an odd trailing character is
										// ignored.
										byte[] si = new byte[serviceInfo.length() / 2];
										for (int i = 0; i < serviceInfo.length() / 2; i++) {
												String hex = serviceInfo.substring(i * 2, i * 2 + 2);
												int b = Integer.parseInt(hex, 16);
												si[i] = (byte) b;
										}

										// A type byte other than 1, 2 or 3 matches no case and is
										// stepped over on its own by the loop increment.
										for (int i = 0; i < si.length; i++) {
												switch (si[i]) {
														case 1:
																serviceId = readUnsignedInt(si, i);
																if (serviceId < 0) {
																		return;
																}
																// Skips the length byte and the value so that the
																// loop's i++ lands on the next type: with a length
																// of 2 at index 0, i becomes 3 and then 4.
																i += si[i + 1] + 1;
																break;
														case 2:
																i += 1;
																// For 02 03 61 62 63, i moves to the length byte at
																// 1, the string read is "abc", and i ends on the
																// last string byte at 4.
																rowIdentifier = new String(si, i + 1, si[i], "utf-8");
																i += si[i];
																break;
														case 3:
																markerId = readUnsignedInt(si, i);
																if (markerId < 0) {
																		return;
																}
																i += si[i + 1] + 1;
																break;
												}
										}
								} else {
										// If service_info is present but has no type 2 record,
										// rowIdentifier stays null.
										rowIdentifier = mac + ip;
								}

								Lease currentLease = leaseManager.getLeaseByLeaseId(markerId);
								List<FlowNetwork> routedNetworks = null;
								// Route networks are copied only when the lease exists and has
								// some; otherwise null is passed.
								if (currentLease != null && !currentLease.getRouteNetworks().isEmpty()) {
										routedNetworks = new ArrayList<>(currentLease.getRouteNetworks());
								}

								leaseManager.registerLease(mac, ip, leaseTimeOut, rowIdentifier,
																serviceId, markerId, false, null, routedNetworks, null);
						}
				}

				public void processPacket(@Observes MessagePacket packet) {
						synchronized (messages) {
								messages.add(packet);
								messages.notifyAll();
						}
				}

				@Override
				public void run() {
						if (Thread.currentThread().isInterrupted()) {
								LOGGER.info("Exiting from " + Service.class.getSimpleName());
								return;
						}

						try {
								while (!Thread.currentThread().isInterrupted()) {
										MessagePacket message = null;

										synchronized (messages) {
												if (messages.isEmpty()) {
														messages.wait(100);
												} else {
														message = messages.remove(0);
												}
										}

										if (message != null) {
												try {
														processMessage(message);
												} catch (Exception ex) {
														LOGGER.log(Level.SEVERE, "Error while processing message!", ex);
														// An IOException, such as
														// UnsupportedEncodingException from processMessage,
														// ends the worker loop, whereas other exceptions are
														// only logged.
														if (ex instanceof IOException) {
																throw (IOException) ex;
														} else if (ex instanceof InterruptedException) {
																throw (InterruptedException) ex;
														}
												}
										}
								}
						} catch (IOException ex) {
								LOGGER
												.log(Level.SEVERE, "Error while waiting for communication!", ex);
						} catch (InterruptedException e) {
								LOGGER.info("Exiting from process messages thread");
						}
				}

				@PreDestroy
				public void stop() {
						// start must have run first, otherwise processThread is still null.
						processThread.interrupt();
				}

}
