/*
 * Reads a device's interface table over SNMP with the session and table-walk helpers inherited
 * from SNMPBaseMonitor. initOIDSubtree collects columns 1 to 6 under 1.3.6.1.2.1.2.2.1, and
 * getIfTable collects columns 7 to 22. Each gathers the returned variables into a list through a
 * callback and closes the session afterwards. On any failure both log the exception and return an
 * empty list instead of throwing.
 */
package com.braritro.powerpro.monitorserver.snmp.devices;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.snmp.SNMPBaseMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.Snmp;

/**
 * SNMP Monitor that gathering IF Table parameters.
 */
public class IFTableMonitor extends SNMPBaseMonitor {

    private static final Logger logger = Logger.getLogger(IFTableMonitor.class.getName());

    public IFTableMonitor() {
        super();
    }

    public IFTableMonitor(DeviceOIDParameterPacket packet) {
        super(packet);
    }

    public IFTableMonitor(int timeout, int retry) {
        super(timeout, retry);
    }

    /**
     * Gather the IF table columns 7 to 22.
     *
     * @return list of oid parameter containers
     */
    public List<OIDParameterVariable> getIfTable() {
        try {
            Snmp session = getSnmpSession();
            try {
                // Only getIfTable clears the inherited monitPdu before reading; initOIDSubtree
                // does not.
                monitPdu.clear();
                List<String> oidsToRead = new ArrayList<String>();

                // idx runs from 7 to 22, giving 16 columns, from "1.3.6.1.2.1.2.2.1.7" to
                // "1.3.6.1.2.1.2.2.1.22".
                for (int idx = 7; idx < 23; ++idx) {
                    oidsToRead.add("1.3.6.1.2.1.2.2.1." + idx);
                }
                List<OIDParameterVariable> result = new ArrayList<OIDParameterVariable>();
                // The callback runs once for each variable the helper returns and appends it to
                // result in the order delivered.
                getOidTableVariables(session, (OIDParameterVariable var) -> {
                    result.add(var);
                }, oidsToRead);
                return result;
            } catch (Exception ex) {
                // On failure the session is closed with the extra true flag. The finally block
                // then makes the plain close call as well before the exception is logged below.
                closeSession(session, true);
                throw ex;
            } finally {
                closeSession(session);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);

        }
        // Reached only after a failure, so callers always get a list, possibly empty, and never
        // null.
        return new ArrayList<OIDParameterVariable>();
    }

    /**
     * Initialize the OID table subtree.
     *
     * @return list of oid parameter containers
     * @throws IOException
     */
    List<OIDParameterVariable> initOIDSubtree() throws IOException {

        // Called by IFTableMonitoringThread once, before its polling loop. Despite the throws
        // clause, failures are caught below and give an empty list.
        try {
            Snmp session = getSnmpSession();
            try {
                List<OIDParameterVariable> result = new ArrayList<OIDParameterVariable>();
                getOidTableVariables(session, (OIDParameterVariable var) -> {
                    result.add(var);
                }, "1.3.6.1.2.1.2.2.1.1", "1.3.6.1.2.1.2.2.1.2", "1.3.6.1.2.1.2.2.1.3", "1.3.6.1.2.1.2.2.1.4",
                        "1.3.6.1.2.1.2.2.1.5", "1.3.6.1.2.1.2.2.1.6");
                return result;
            } catch (Exception ex) {
                closeSession(session, true);
                throw ex;
            } finally {
                closeSession(session);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return new ArrayList<OIDParameterVariable>();
    }

}
