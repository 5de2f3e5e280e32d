/*
 * Receives SNMP PDUs from snmp4j and turns version 1 traps into TrapPacket messages posted to the
 * shared message queue. processPdu wakes every thread waiting on this responder's monitor before
 * handling the PDU. For a v1 trap, the generic trap code is mapped to text through
 * Constants.genericTraps. The device id is looked up by the agent's IP through the
 * MonitoringManager singleton. Other PDU kinds are only logged or printed.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.internet.client.InternetUtils;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.monitoring.mserver.response.TrapPacket;
import com.braritro.powerpro.monitorserver.Constants;
import com.braritro.powerpro.monitorserver.MonitoringManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;

public class SnmpComandResponderImpl implements CommandResponder {

    private final static Logger logger = Logger.getLogger(SnmpComandResponderImpl.class.getName());
    private MessageQueue messageQueue;

    public SnmpComandResponderImpl(MessageQueue messageQueue) {
        this.messageQueue = messageQueue;
    }

    private void loggGenericTrap(String inetAddress, PDUv1 snmpPduTrap) {
        int code = snmpPduTrap.getGenericTrap();
        String objectId = snmpPduTrap.getEnterprise().toString();
        // Codes 0 through 6 index the name table; any other code, such as 9, gets the fallback
        // text instead.
        String genericTrap = code >= 0 && code <= 6 ? Constants.genericTraps[code] : "Unknown Generic Code";
        try {
            long ipLong = InternetUtils.ipStringToLong(inetAddress);
            Integer deviceId = MonitoringManager.getInstance().getDeviceId(ipLong);
            TrapPacket trapPacket = new TrapPacket();
            trapPacket.setGenericTrap(genericTrap);
            trapPacket.setIpAddress(inetAddress);
            trapPacket.setObjectId(objectId);
            trapPacket.setDeviceId(deviceId);
            messageQueue.postMessage(trapPacket, 0, -1, null, false);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * The method is synchronized because notifyAll needs the caller to hold this object's monitor;
     * without the lock it throws IllegalMonitorStateException.
     */
    public synchronized void processPdu(CommandResponderEvent _event) {
        // Wake up the trap server thread waiting on this responder
        notifyAll();
        logger.info("Peer Address " + _event.getPeerAddress().toString());
        PDU pdu = null;
        if (_event.getPDU() != null) {
            pdu = _event.getPDU();
            // A PDU with genErr status is logged and not processed further.
            if (pdu.getErrorStatus() == PDU.genErr) {
                logger.log(Level.SEVERE, pdu.getErrorStatusText());
                return;
            }
            if (pdu.getType() == PDU.V1TRAP) {
                PDUv1 pduv1 = (PDUv1) pdu;
                // Uses the agent address carried in the v1 trap, not the UDP peer address,
                // in its textual IP form.
                loggGenericTrap(pduv1.getAgentAddress().getInetAddress().getHostAddress(), pduv1);
            } else if (pdu.getType() == PDU.TRAP) {
                // v2 traps and reports are never queued; only their class name is printed.
                System.out.println(pdu.getClass().getSimpleName());
            } else if (pdu.getType() == PDU.REPORT) {
                System.out.println(pdu.getClass().getSimpleName());
            }
        }

    }
}
