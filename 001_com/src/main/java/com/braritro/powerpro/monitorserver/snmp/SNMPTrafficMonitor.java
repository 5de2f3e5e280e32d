/*
 * Supplies interface traffic statistics for periodic monitoring, using the session and monitPdu
 * inherited from SNMPBaseMonitor. getOIDParameters clears the shared PDU, fills a fresh list
 * through readInterfaceIOStats and closes the session. This class performs neither liveness checks
 * nor parameter requests.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.Snmp;

public class SNMPTrafficMonitor extends SNMPBaseMonitor {

    private static final Logger logger = Logger.getLogger(SNMPTrafficMonitor.class.getName());

    /**
     * Default constructor.
     */
    public SNMPTrafficMonitor() {
    }

    public SNMPTrafficMonitor(DeviceOIDParameterPacket packet) {
        super(packet);
    }

    /**
     * Predominantly used for pinging devices
     *
     * @param timeout
     * @param retry
     */
    public SNMPTrafficMonitor(int timeout, int retry) {
        super(timeout, retry);
    }

    /**
     * Returns an empty list rather than null when anything fails, so callers can send the result
     * as it is; the error is logged and printed.
     */
    List<OIDParameterVariable> getOIDParameters() {
        try {
            Snmp snmpSession = getSnmpSession();
            try {
                // Clearing first keeps variable bindings from an earlier call out of this request.
                monitPdu.clear();
                List<OIDParameterVariable> result = new ArrayList<>();
                int[] stats = {127, 6, 160, 117};
                readInterfaceIOStats(snmpSession, result, stats);
                return result;
            } catch (Exception ex) {
                closeSession(snmpSession, true);
                throw ex;
            } finally {
                closeSession(snmpSession);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    @Override
    public boolean isDeviceLive(final String address, final Object monitor, final Object object) throws SnmpResponseException {
        // Always reports the device as live without contacting it.
        return true;
    }

    public void monitorDeviceParameters() throws UnknownHostException, InterruptedException {
        //by default this has no impact.
    }
}
