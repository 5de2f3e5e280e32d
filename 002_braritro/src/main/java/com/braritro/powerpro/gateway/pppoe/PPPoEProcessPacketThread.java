/*
 * Collects syslog MessagePackets delivered as CDI events into a shared list and passes them one at
 * a time to a worker thread that starts after injection. For each message with user, ip and ifname
 * properties, the worker reads the RADIUS attribute file /var/run/radattr.<ifname>. It takes the
 * MAC address, the timeout and any BrariTro identifiers from that file and registers a lease with
 * the LeaseManager. The list is the only state shared by the event side and the worker, and every
 * access to it is synchronized on the list itself. stop interrupts the worker, which exits at its
 * next check or wait.
 */
package com.braritro.powerpro.gateway.pppoe;

import com.braritro.powerpro.agent.MainThreadGroup;
import com.braritro.powerpro.agent.Service;
import com.braritro.powerpro.gateway.lease.LeaseManager;
import com.braritro.powerpro.syslog.server.MessagePacket;
import com.braritro.powerpro.syslog.server.SyslogMessageParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.inject.Singleton;

@Service
@Singleton
public class PPPoEProcessPacketThread implements Runnable {
        /**
         * Attribute names in the radattr file. The service, row and lease identifiers come from
         * RADIUS only when all three names are present.
         */
        private static final String BRARITRO_LEASE_IDENTIFIER = "BrariTro-Lease-Identifier";
				
				private static final String BRARITRO_SERVICE_IDENTIFIER = "BrariTro-Service-Identifier";

				private static final String BRARITRO_ROW_IDENTIFIER = "BrariTro-Row-Identifier";

				private static final String IFNAME = "ifname:";
				
				/**
				 * Standalone entry point that prints each attribute of /var/run/radattr.ppp0 as
				 * name=value and prints the stack trace if the file cannot be read.
				 */
				public static void main(String args[]) {
        	try {
						Map<String, String> paramsMap = readRadiusParameters("/var/run/radattr.ppp0");
						for (String name : paramsMap.keySet()) {
							System.out.println(name + "=" + paramsMap.get(name));
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
        }
        
        @Inject
        private Logger LOGGER;

				@Inject
				private LeaseManager leaseManager;
				
        /**
         * Pending packets in arrival order, guarded by the list's own monitor, which processPacket
         * notifies and run waits on.
         */
        private final List<MessagePacket> messages = new ArrayList<MessagePacket>();
				
        private Thread processThread;
        
        @Inject
        private MainThreadGroup threadGroup;
        
        
	      @PostConstruct
        public void start() {
                // Runs the worker inside the injected MainThreadGroup under a fixed, recognisable
                // name.
                processThread = new Thread(threadGroup, this, "PPPOE message process thread");
                processThread.start();
        }
	      
				private void processMessage(MessagePacket message) throws IOException {
						Map<String, Object> propertyMap = SyslogMessageParser.parseMessage(message);
						// Both ids stay -1 unless the radattr file carries all three BrariTro
						// attributes.
						long serviceId = -1;
						long markerId = -1;
						if (propertyMap.containsKey("user:") && propertyMap.containsKey("ip:") && propertyMap.containsKey("ifname:")) {
								String ifName = (String)propertyMap.get(IFNAME);
								Path radattrDirectory = Paths.get("/var/run");
								// After normalizing, the file must sit directly in /var/run:
								// "ppp0" gives /var/run/radattr.ppp0 and is accepted, while
								// "ppp0/../../x" normalizes to /var/x and is rejected.
								Path radattrFile = radattrDirectory.resolve("radattr." + ifName).normalize();
								if (!radattrDirectory.equals(radattrFile.getParent())) {
										LOGGER.warning("Ignoring message with invalid interface name: " + ifName);
										return;
								}
								String fileName = radattrFile.toString();
								// A missing file raises FileNotFoundException, an IOException,
								// which run logs before going on to the next message.
								Map<String, String> radiusParamsMap = readRadiusParameters(fileName);
								String mac = radiusParamsMap.get("Calling-Station-Id");
								String ip = (String)propertyMap.get("ip:");
								String timeOut = radiusParamsMap.get("Session-Timeout");
								// Without Session-Timeout, the timeout becomes the seconds left
								// before the current millisecond clock would reach Long.MAX_VALUE,
								// roughly 292 million years.
								long leaseTimeOut = (Long.MAX_VALUE - System.currentTimeMillis())/1000;
								if (timeOut != null) {
										leaseTimeOut = Long.parseLong(timeOut);
								}
								Long.parseLong((String)propertyMap.get("lease-time:"));
								String rowIdentifier;
								
								if (radiusParamsMap.containsKey(BRARITRO_ROW_IDENTIFIER) &&
												radiusParamsMap.containsKey(BRARITRO_SERVICE_IDENTIFIER) &&
												radiusParamsMap.containsKey(BRARITRO_LEASE_IDENTIFIER)) {
										
										rowIdentifier = radiusParamsMap.get(BRARITRO_ROW_IDENTIFIER);
										serviceId = Long.parseLong(radiusParamsMap.get(BRARITRO_SERVICE_IDENTIFIER));
										markerId = Long.parseLong(radiusParamsMap.get(BRARITRO_LEASE_IDENTIFIER));
								} else {
										rowIdentifier =  mac + ip;
								}
								
								leaseManager.registerLease(mac, ip, leaseTimeOut, rowIdentifier, serviceId, markerId, false, null, null, ifName); 
										
						}
	}
				
				/**
				 * Parses each non-blank line as a name, a single space and a value, so
				 * "Session-Timeout 3600" maps Session-Timeout to "3600". Tokens after the second
				 * are ignored, a later duplicate name overwrites an earlier one, and a line with
				 * only one token throws ArrayIndexOutOfBoundsException.
				 */
				public static Map<String, String> readRadiusParameters(String fileName) throws IOException {
					Map<String, String> result = new HashMap<String, String>();
					
					FileReader fileReader = new FileReader(new File(fileName));
					try {
						BufferedReader reader = new BufferedReader(fileReader);
						
						try {
							String line;
							
							while ((line = reader.readLine()) != null) {
								line = line.trim();
								if (line.length() == 0) {
									continue;
								}
								
								String[] tokens = line.split(" ");
								result.put(tokens[0], tokens[1]);
							}
						} finally {
							reader.close();
						}
					} finally {
						fileReader.close();
					}
					
					return result;
				}
				
				/**
				 * Observer for every fired MessagePacket; it appends the packet under the lock and
				 * wakes the worker if it is waiting.
				 */
				public void processPacket(@Observes MessagePacket packet) {
					synchronized(messages) {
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
										
										synchronized(messages) {
												if (messages.isEmpty()) {
														// The timed wait makes the loop recheck the
														// interrupt flag at least every 100 ms even when no
														// packets arrive.
														messages.wait(100);
												} else {
														message = messages.remove(0);
												}
										}
										
										if (message != null) {
												try {
														processMessage(message);
												} catch(Exception ex) {
														LOGGER.log(Level.SEVERE, "Error while processing message!", ex);
														// A failed message is logged and skipped, and the
														// loop goes on to the next packet in every case.
														if (ex instanceof IOException) {
																continue;
														} else if (ex instanceof InterruptedException) {
																throw (InterruptedException)ex;
														}
												}
										}
								}
						} catch (RuntimeException ex) {
								// Only a RuntimeException raised outside processMessage gets here,
								// and it ends the worker.
								LOGGER.log(Level.SEVERE, "Error while waiting for communication!", ex);
						} catch (InterruptedException e) {
								// Reached when the wait is interrupted, which is how stop ends the
								// thread.
								LOGGER.info("Exiting from process messages thread");
						}
				}

				public void stop() {
						// start must have run first, otherwise processThread is still null.
						processThread.interrupt();
				}
}
