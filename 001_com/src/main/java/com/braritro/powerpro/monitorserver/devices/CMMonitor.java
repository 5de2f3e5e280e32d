/*
 * Reads status values for one device over SNMP and forwards them, tagged with the device id and a
 * monitoring iteration number. readMonitoringValues opens a session and picks one of two query
 * paths based on the inherited version field. Version 0 issues one GETNEXT per requested OID. Any
 * other version batches all pending OIDs into repeated GETNEXT requests. Matched values are
 * appended to the caller's list; if that list was already non-empty and grew, interface statistics
 * are read on the same session. The session is closed before the collected list is sent.
 */
package com.braritro.powerpro.monitorserver.devices;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.reqeust.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor;
import com.braritro.powerpro.monitorserver.snmp.SnmpResponseException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class CMMonitor extends SNMPBaseMonitor {
	private final static Logger logger = Logger.getLogger(CMMonitor.class.getName());

	private final static String docsIfMibObjects = "1.3.6.1.2.1.10.127.1";
	/**
	 * Passed unchanged with every packet this monitor sends, so a receiver can tell which
	 * monitoring round the values belong to.
	 */
	private int monitorIteration = 0;
	private final static String sysUptime = "1.3.6.1.2.1.1.3";
	private final static String sysDescr = "1.3.6.1.2.1.1.1";
	/**
	 * Column suffixes relative to docsIfMibObjects; both query paths turn each one into a full OID
	 * by joining them with a dot.
	 */
	private final static String[] statusIndexes = new String[] {"1.1.1.6", "1.4.1.3", "1.4.1.4",
		"1.4.1.5", "1.4.1.6", "1.4.1.8", "1.4.1.9", "2.2.1.3"};

	public CMMonitor() {	
	}
	
	public CMMonitor(DeviceOIDParameterPacket packet,
			int monitorIteration) {
		super(packet);
		this.monitorIteration = monitorIteration;
	}
	
	/**
	 * Appends to the given list rather than returning values, and logs any failure instead of
	 * throwing it. A caller therefore sees partial results when a request fails midway.
	 */
	public void readMonitoringValues(List<OIDParameterVariable> oids) {
		try {
			Snmp snmpSession = null;
			snmpSession = getSnmpSession();

			try {
				monitPdu.clear();
				int currentSize = oids.size();
				if(version == 0) {
					getSNMPValuesV1(snmpSession, oids);
				} else {
					getSNMPValuesV2(snmpSession, oids);
				}

				// The extra read runs only when the list held entries before this call and new
				// values were added. For example, 0 to 5 entries skips it, while 3 to 8 runs it.
				if(currentSize != oids.size() && currentSize > 0) {
					readInterfaceIOStats(snmpSession, oids, new int[]{127, 6, 160});
				}
			} finally {
				// Closing in finally means the session is released even when a send throws a
				// MessageException. Sending the results afterwards needs no open session.
				closeSession(snmpSession);
			}
			if(!oids.isEmpty()) {
				sendOidVariablePacket(null, packet.getDeviceId(), oids, new Integer(monitorIteration));
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			ex.printStackTrace();
		}
	}
	
	
	
	/**
	 * Probes the subtree with one GETNEXT first. If there is no reply, or the next OID lies
	 * outside docsIfMibObjects, it returns without adding anything. Otherwise it sends ten
	 * separate GETNEXT requests: eight status columns plus sysDescr and sysUptime.
	 */
	private void getSNMPValuesV1(final Snmp snmpSession, List<OIDParameterVariable> oids) throws IOException {
		String checkOid = docsIfMibObjects;
		
	    ResponseEvent event;
		PDU response;
		monitPdu.setType(PDU.GETNEXT);
		monitPdu.getVariableBindings().clear();
		monitPdu.add(new VariableBinding(new OID(checkOid)));
		try {
			event = snmpSession.send(monitPdu, monitTarget, null);
		} catch(MessageException me) {
        	logger.log(Level.SEVERE, String.format("Error while talking to ip %1$s", packet.getIpAddress()), me);
        	throw me;
		}
		response = event != null ? event.getResponse() : null;
		if (response == null) {
			return;
		} else {
			Vector<? extends VariableBinding> variables = response.getVariableBindings();
			VariableBinding numberValue = (VariableBinding) variables.get(0);
			if(!numberValue.getOid().startsWith(new OID(docsIfMibObjects))) {
				return;
			}
			List<String> requestOid = new ArrayList<String>(Arrays.asList(statusIndexes));
			for(int i = 0; i < requestOid.size(); i++) {
				requestOid.set(i, docsIfMibObjects + '.' + statusIndexes[i]);
			}

			requestOid.add(sysDescr);
			requestOid.add(sysUptime);
			
			for(String currentOid : requestOid) {
				monitPdu.setType(PDU.GETNEXT);
				monitPdu.getVariableBindings().clear();
				monitPdu.add(new VariableBinding(new OID(currentOid)));
				try {
					event = snmpSession.send(monitPdu, monitTarget, null);
				} catch(MessageException me) {
		        	logger.log(Level.SEVERE, String.format("Erroro while talking to ip %1$s", packet.getIpAddress()), me);
		        	throw me;
				}
				response = event != null ? event.getResponse() : null;

				if (response != null) {
					// A failed or REPORT reply for one OID only skips that OID; the remaining
					// requests still go out.
					if(response.getErrorStatus() != PDU.noError || response.getType() == PDU.REPORT) {
						continue;
					}
					Vector<? extends VariableBinding> variables1 = response.getVariableBindings();
					for (VariableBinding variable : variables1) {
						String oid = variable.getOid().toString();
						// Drops the last sub-identifier so the reply can be compared with the
						// request. For example, a reply for docsIfMibObjects.1.1.1.6.3 becomes
						// docsIfMibObjects.1.1.1.6 and is kept. A reply that has moved on to
						// another column does not match and is dropped.
						oid = oid.substring(0, oid.lastIndexOf("."));
						if(oid.equals(currentOid)) {
							oids.add(new OIDParameterVariable(oid, variableToObject(variable.getVariable()), variable.getSyntax(), packet.getIpAddress()));
						}
					}
				}
			}
			return; 
		}
	}

	/**
	 * Sends every still-unmatched OID in one GETNEXT PDU and repeats until all are matched. It
	 * stops early if a reply is missing, carries an error or is a REPORT. It also stops when a
	 * round matches nothing, which prevents an endless loop.
	 */
	private void getSNMPValuesV2(final Snmp snmpSession, List<OIDParameterVariable> oids) throws IOException {
	    ResponseEvent event;
		PDU response;
		monitPdu.setType(PDU.GETNEXT);
		HashSet<String> requestOids = new HashSet<String>();
		for(int i = 0; i < statusIndexes.length;) {
			requestOids.add(docsIfMibObjects + '.' + statusIndexes[i++]);
		}
		
		requestOids.add(sysDescr);
		requestOids.add(sysUptime);
		
		while(!requestOids.isEmpty()) {
			monitPdu.getVariableBindings().clear();
			// HashSet order decides the order of bindings in the PDU. Matching goes by the OID
			// text, not by position.
			for(String oid : requestOids) {
				monitPdu.add(new VariableBinding(new OID(oid)));
			}
				
			try {
				event = snmpSession.send(monitPdu, monitTarget, null);
			} catch(MessageException me) {
	        	logger.log(Level.SEVERE, String.format("Error while talking to ip %1$s", packet.getIpAddress()), me);
	        	throw me;
			}
	
			response = event != null ? event.getResponse() : null;
			if (response == null || response.getErrorStatus() != PDU.noError || 
					response.getType() == PDU.REPORT) {
				return;
			} else {
				Vector<? extends VariableBinding> variables = response.getVariableBindings();
				int lastSize = requestOids.size();
				for (VariableBinding variable : variables) {
					String oid = variable.getOid().toString();
					oid = oid.substring(0, oid.lastIndexOf("."));
					// Removing the OID from the set keeps it out of the next round and stops a
					// later binding from adding it twice.
					if(requestOids.contains(oid)) {
						requestOids.remove(oid);	
						oids.add(new OIDParameterVariable(oid, variableToObject(variable.getVariable()), variable.getSyntax(), packet.getIpAddress()));
						monitPdu.getVariableBindings().remove(0);
					}
				}
				if(lastSize == requestOids.size()) {
					return;
				}
			}
		}
	}

	/**
	 * Always reports the device as live without contacting it.
	 */
	public boolean isDeviceLive(String address, Object monitor, Object object)
			throws SnmpResponseException {
		return true;
	}

	public void monitorDeviceParameters() throws UnknownHostException,
	InterruptedException {
	}
}
