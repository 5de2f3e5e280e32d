/*
 * Probes a device over SNMP and runs parameter requests for the monitoring server, using the
 * session, target and timing state inherited from SNMPBaseMonitor. isDeviceLive builds a version 1
 * community target from an optional SnmpConfigsDTO and sends one GETNEXT request. It then blocks
 * on a response listener for the full retry budget and records start and end times in inherited
 * fields. monitorDeviceParameters instead sends the inherited monitPdu to monitTarget from a
 * background thread, and tags the listener with the packet's queue, marker and device ids.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.dto.SnmpConfigsDTO;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;

public class SNMPRequestMonitor extends SNMPBaseMonitor {

    private static final Logger logger = Logger.getLogger(SNMPRequestMonitor.class.getName());


    /**
     * Default constructor.
     */
    public SNMPRequestMonitor() {
    }

    /**
     * A packet containing information about device is passed in constructor.
     * @param packet
     */
    public SNMPRequestMonitor(DeviceOIDParameterPacket packet){
        super(packet);
    }

    /**
     * Predominantly used for pinging devices
     * @param timeout
     * @param retry
     */
    public SNMPRequestMonitor(int timeout, int retry){
        super(timeout, retry);
    }

    /**
     * Returns false when no response arrives in time or when any step throws, because those
     * exceptions are logged rather than rethrown. The throw in finally replaces that return with
     * SnmpResponseException when the listener holds an Integer error result.
     */
    @Override
    public boolean isDeviceLive(String address, Object monitor, Object object) throws SnmpResponseException {

        Address targetAddress;
        boolean isResponding = false;
        SnmpResponseListenerImpl listener = null;
        SnmpConfigsDTO confDto = (SnmpConfigsDTO) object;

        try {
            //Setup the correct transport and SNMP version
            int snmpVersion = SnmpConstants.version1;
            Snmp snmpSession = getSnmpSession("UDP", snmpVersion);

            try {
                CommunityTarget target = new CommunityTarget();

                if (confDto != null) {
                    // A null or 0 port falls back to 161. Retries fall back to the inherited retry
                    // only when null, and the timeout falls back to the inherited timeout unless
                    // it is positive.
                    int port = (confDto.getPort() != null && confDto.getPort()!=0)
                                ? confDto.getPort() : 161;
                    //From an InetAddress & port
                    targetAddress = GenericAddress.parse("udp:" + address + "/" + port);
                    target.setCommunity(new OctetString((confDto.getReadcommunity() != null)
                                                ?confDto.getReadcommunity():"public"));
                    target.setRetries((confDto.getRetries() == null) ? retry : confDto.getRetries());
                    target.setTimeout((confDto.getTimeout()>0)?confDto.getTimeout(): timeout);
                    target.setAddress(targetAddress);
                } else{
                    // Without a configuration, port 161, community "public" and the constructor's
                    // timeout and retry are used.
                    targetAddress = GenericAddress.parse("udp:" + address + "/" + 161);
                    target.setCommunity(new OctetString("public"));
                    target.setAddress(targetAddress);
                    target.setRetries(retry);
                    target.setTimeout(timeout);
                }
                target.setVersion(snmpVersion);

                PDU pdu = new PDU();
                pdu.add(new VariableBinding(new OID("1.3.6.1.2.1.1.1")));  //sysDescr
                pdu.setType(PDU.GETNEXT);  //get-next-request

                //SENDING SYNCHRONOUSLY
                listener = new SnmpResponseListenerImpl();
                // Holding the listener's monitor across send and wait means a notify made under
                // that monitor cannot arrive before wait begins. The wait covers every attempt,
                // e.g. 1 retry and a 1000 ms timeout give (1 + 1) * 1000 = 2000 ms.
                synchronized(listener){
                    snmpSession.send(pdu, target, null, listener);
                    // pingStartTime and pingResponseTime are inherited fields that are read later,
                    // e.g. by getPingStartTime in SnmpPingThread to pace the next probe.
                    pingStartTime = System.currentTimeMillis();
                    try {
                        listener.wait(((target.getRetries() + 1) * target.getTimeout()));
                    } catch(InterruptedException ex) {
                        // Restores the interrupt flag so callers can still see it; the end time is
                        // still recorded afterwards.
                        Thread.currentThread().interrupt();
                    }
                    pingResponseTime = System.currentTimeMillis();
                }

                isResponding = listener.hasResponse();
            } catch (Exception ex) {
                // On failure the two-argument closeSession runs first, and then the finally block
                // also calls the one-argument form, so both are reached on this path.
                closeSession(snmpSession, true);
                throw ex;
            } finally {
                closeSession(snmpSession);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            //an integer error result is reported as SnmpResponseException, a string one is kept as result
            if(listener != null) {
                Object result = listener.getErrorResult();
                if (result != null && result instanceof Integer) {
                    Integer resultInt = (Integer)result;
                    throw new SnmpResponseException(resultInt);
                } else if (result != null && result instanceof String) {
                    resultString = (String)result;
                }
            }
        }
        return isResponding;
    }

    /**
     * Returns at once, because the request and its wait run on a new thread per call. Any failure
     * on that thread is only logged.
     */
    public void monitorDeviceParameters() {
        new Thread(() -> {
            Snmp snmpSession = null;
            try {
                snmpSession = getSnmpSession();
                try {
                    SnmpResponseListenerImpl listener = new SnmpResponseListenerImpl();
                    // The listener carries the packet's queue id, marker and device id so that a
                    // response can be tied back to this request.
                    listener.setQueueId(packet.getQueueId());
                    listener.setRequestMarker(packet.getMarker());
                    listener.setDeviceId(packet.getDeviceId());
                    synchronized(listener){
                        snmpSession.send(monitPdu, monitTarget, null, listener);
                        try {
                            // Blocks the worker for the whole retry budget of monitTarget before
                            // the session is closed.
                            listener.wait(((monitTarget.getRetries() + 1) * monitTarget.getTimeout()));
                        } catch(InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                    }
                } catch (Exception ex) {
                    closeSession(snmpSession, true);
                    throw ex;
                } finally {
                    closeSession(snmpSession);
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }).start();
    }
}
