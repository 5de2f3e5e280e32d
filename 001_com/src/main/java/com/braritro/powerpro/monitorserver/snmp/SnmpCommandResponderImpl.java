/*
 * Turns incoming SNMP trap PDUs into TrapPacket messages and posts them to a MessageQueue.
 * processPdu first wakes anything waiting on this object. It then drops PDUs whose security name
 * differs from the configured community or that carry genErr, and picks the v1 or v2 handler by
 * PDU type. Both handlers resolve the sender's IP to a device id through MonitoringManager and
 * copy all variable bindings into the packet. When a handler fails it returns null and nothing is
 * posted.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.internet.mserver.queue.MessageQueue;
import com.braritro.powerpro.monitoring.mserver.response.Trap;
import com.braritro.powerpro.monitoring.mserver.response.TrapPacket;
import com.braritro.powerpro.monitorserver.MonitoringManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.VariableBinding;

class SnmpCommandResponderImpl implements CommandResponder {
    private static final Logger LOGGER = Logger.getLogger ( SnmpCommandResponderImpl.class.getName () );

    private MessageQueue messageQueue;
    private String snmpTrapCommunity;

    SnmpCommandResponderImpl (MessageQueue messageQueue, String snmpTrapCommunity) {
        this.messageQueue = messageQueue;
        this.snmpTrapCommunity = snmpTrapCommunity;
    }

    /**
     * For generic trap codes 0 to 5, the Trap constant sits one position later in Trap.values,
     * e.g. code 2 selects index 3. Any other code, such as 6, stays Trap.unknown.
     */
    private TrapPacket processV1Trap (String inetAddress, PDUv1 snmpPduTrap) {
        int code = snmpPduTrap.getGenericTrap ();
        System.out.print("" + snmpPduTrap);
        String objectId = snmpPduTrap.getEnterprise ().toString ();
        Trap trap = Trap.unknown;
        if (code >= 0 && code < 6) {
            trap = Trap.values ()[code + 1];
        }
        try {
            long ipLong = IPUtils.ipStringToLong (inetAddress);
            Integer deviceId = MonitoringManager.getInstance ().getDeviceId (ipLong);
            TrapPacket trapPacket = new TrapPacket ();
            trapPacket.setTrap (trap);
            trapPacket.setIpAddress (inetAddress);
            trapPacket.setDeviceId (deviceId);
            // An unknown trap is identified by the PDU's enterprise OID instead of a Trap
            // constant's OID.
            if (trap == Trap.unknown) {
                trapPacket.setTrapOid (objectId);
            } else {
                trapPacket.setTrapOid (trap.getOid ());
            }
            trapPacket.setOidParameters (new ArrayList<> (snmpPduTrap.getVariableBindings ()));
            return trapPacket;
        } catch (Exception ex) {
            LOGGER.log (Level.SEVERE, ex.getMessage (), ex);
        }
        return null;
    }

    /**
     * Uses the first binding named 1.3.6.1.6.3.1.1.4.1.0, the SNMPv2 snmpTrapOID.0 variable, whose
     * value is the trap's OID. Without such a binding, the trap and trap OID are never set on the
     * packet.
     */
    private TrapPacket processV2Trap (String inetAddress, PDU snmpPduTrap) {
        try {
            long ipLong = IPUtils.ipStringToLong (inetAddress);
            System.out.print(""+ snmpPduTrap);
            TrapPacket trapPacket = new TrapPacket();
            Integer deviceId = MonitoringManager.getInstance ().getDeviceId (ipLong);
            Collection<? extends VariableBinding> bindings =  snmpPduTrap.getVariableBindings();
            for (VariableBinding binding : bindings){
                if (! "1.3.6.1.6.3.1.1.4.1.0".equals(binding.getOid().toString())){
                    continue;
                }
                String oid = binding.getVariable().toString();
                Trap trap = Trap.fromOid(oid);
                trapPacket.setTrap(trap);
                trapPacket.setTrapOid(oid);
                break;
            }
            trapPacket.setIpAddress(inetAddress);
            trapPacket.setDeviceId(deviceId);
            // All bindings, including the one that named the trap, become OID parameters.
            trapPacket.setOidParameters(new ArrayList<> (bindings));
            return trapPacket;
        } catch (Exception ex) {
            LOGGER.log (Level.SEVERE, ex.getMessage (), ex);
        }
        return null;
    }


    /**
     * This method will be called whenever a pdu is received on the given port specified in the listener
     */
    public synchronized void processPdu (CommandResponderEvent e) {
        // Waiters are woken before any check, so even PDUs that are later rejected wake the trap
        // server thread.
        synchronized (this) {
            notifyAll ();
        }

        // The security name bytes are decoded with the platform default charset and must equal the
        // configured community exactly, so a name differing only in case is dropped.
        String securityName = new String(e.getSecurityName());
        if (! snmpTrapCommunity.equals (securityName)) {
            return;
        }

        LOGGER.info ("Peer Address " + e.getPeerAddress ().toString ());

        if (e.getPDU () != null) {
            PDU pdu = e.getPDU ();
            if (pdu.getErrorStatus () == PDU.genErr) {
                LOGGER.log (Level.SEVERE, pdu.getErrorStatusText ());
                return;
            }

            TrapPacket trapPacket = null;
            if (pdu.getType () == PDU.V1TRAP) {
                PDUv1 pduV1 = (PDUv1) pdu;
                // A v1 trap carries the agent address inside the PDU, so the sender IP comes from
                // there rather than from the transport peer.
                trapPacket = processV1Trap (pduV1.getAgentAddress ().getInetAddress ().getHostAddress (), pduV1);
            } else if (pdu.getType () == PDU.TRAP) {
                // For a v2 trap the sender is the transport peer. Only IP-based peer addresses are
                // handled; other address types are dropped.
                if (! (e.getPeerAddress() instanceof IpAddress)){
                    return;
                }
                IpAddress ipAddress = (IpAddress) e.getPeerAddress();
                trapPacket = processV2Trap(ipAddress.getInetAddress().getHostAddress(), pdu);
            } else if (pdu.getType () == PDU.REPORT) {
                // REPORT PDUs are only printed
                System.out.println (pdu);
            }
            if (trapPacket != null) {
                try {
                    // A posting failure is logged and that trap is not retried.
                    messageQueue.postMessage (trapPacket, 0, -1L, null, false);
                } catch (Exception ex) {
                    LOGGER.log (Level.SEVERE, ex.getMessage (), ex);
                }
            }
        }
    }
}
