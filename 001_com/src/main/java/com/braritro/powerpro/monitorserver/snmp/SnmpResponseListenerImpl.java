/*
 * Handles the answer to one asynchronous SNMP request and wakes whichever threads wait on this
 * listener's monitor. The result is recorded inside a synchronized block, and the waiter then
 * reads it through hasResponse and getErrorResult. Set the queue id, device id and marker before
 * the request goes out, because onResponse reads them only when the answer arrives.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.response.OIDResponsePacket;
import com.braritro.powerpro.monitorserver.MonitoringMessageProcessor;

import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.smi.VariableBinding;

/**
 * Takes the answer of an asynchronous SNMP request and wakes the thread waiting on this listener.
 * An error status is kept as an Integer, a value as its text. With a device id or queue id set,
 * the values are sent to the central server as an OIDResponsePacket.
 */
public class SnmpResponseListenerImpl implements ResponseListener {

    private Integer queueId;
    private String requestMarker;
    private Integer deviceId;
    private boolean response;
    private Object errorResult;

    @Override
    public void onResponse(ResponseEvent event) {
        ((Snmp) event.getSource()).cancel(event.getRequest(), this);
        synchronized (this) {
            PDU pdu = event.getResponse();
            if (pdu != null) {
                // An error status is stored as an Integer, and response stays false, so a waiter
                // can tell an error from a value.
                if (pdu.getErrorStatus() != PDU.noError) {
                    errorResult = pdu.getErrorStatus();
                } else {
                    response = true;
                    // An empty answer PDU still counts as a response, with a null result.
                    // Otherwise only the first binding's text is kept here.
                    errorResult = pdu.size() > 0 ? pdu.get(0).getVariable().toString() : null;
                    // Forwarding happens only when at least one of the two ids is set. With
                    // neither set, the answer is only recorded locally.
                    if (deviceId != null || queueId != null) {
                        OIDResponsePacket packet = new OIDResponsePacket(requestMarker);
                        packet.setDeviceId(deviceId);
                        packet.setQueueId(queueId);
                        // Left null when the event carries no peer address.
                        String responder = event.getPeerAddress() != null ? event.getPeerAddress().toString() : null;
                        for (VariableBinding vb : pdu.getVariableBindings()) {
                            // Each binding becomes one map entry keyed by its OID text, so a PDU
                            // with three bindings gives three parameters.
                            packet.getOidParameters().put(vb.getOid().toString(), new OIDParameterVariable(vb, responder));
                        }
                        // The second argument is true exactly when a queue id was set.
                        MonitoringMessageProcessor.getInstance().sendInfoPacket(packet, queueId != null);
                    }
                }
            }
            // This also runs when the PDU is null, as on a timeout, so the waiter wakes with
            // hasResponse false and errorResult unchanged.
            notifyAll();
        }
    }

    public void setQueueId(Integer queueId) {
        this.queueId = queueId;
    }

    public void setRequestMarker(String requestMarker) {
        this.requestMarker = requestMarker;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public boolean hasResponse() {
        return response;
    }

    public Object getErrorResult() {
        return errorResult;
    }
}
