/*
 * Runs a per-device polling loop that repeatedly reads traffic statistics through one
 * SNMPTrafficMonitor and forwards them with a growing iteration count. Each round first consults
 * the message queue, then queries the device, reports the new count to MonitoringManager and sends
 * the OID variables. Every round then sleeps for the current timeout.
 */
package com.braritro.powerpro.monitorserver.snmp;

import com.braritro.powerpro.monitoring.mserver.OIDParameterVariable;
import com.braritro.powerpro.monitoring.mserver.request.DeviceOIDParameterPacket;
import com.braritro.powerpro.monitorserver.MonitoringManager;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

/**
 *
 * Traffic monitoring agent. It queries the traffic statistics of a device
 * via SNMP and sends the resulting OID parameters.
 */
public class SNMPTrafficMonitoringThread extends BaseMonitoringThread<DeviceOIDParameterPacket> {
    
    private final static Logger logger = Logger.getLogger(SNMPTrafficMonitoringThread.class.getName());
    
	/**
	 * Captured once when run starts and passed to checkMessageQueue on every round, while the
	 * sleep re-reads getTimeout each time.
	 */
	long originalTimeOut ;
    /**
     * Starts from the value given to the constructor and grows by one per round that is not
     * skipped.
     */
    private int monitorIteration ;

	/**
     * Constructor
     */
    public SNMPTrafficMonitoringThread(DeviceOIDParameterPacket packet, long timeout, int monitorIteration)
            throws NamingException {
        super(packet, timeout);
        this.monitorIteration = monitorIteration;
    }
    
    /**
     * Constructs a monitoring thread Id.
     * @param packet
     * @return
     */
    public static String constructThreadId(DeviceOIDParameterPacket packet){
        // For device 12 and queue 5 the id is "SNMP:12:5"; a null queue id leaves "SNMP:12:".
        String id = "SNMP:" + packet.getDeviceId() + ":";
        if (packet.getQueueId() != null){
            id += packet.getQueueId();
        }
        return id;
    }
    
    @Override
    protected String getIdString() {
        /**
         *  Retrieve the Id String of this packet.
         */
        return constructThreadId(getPacket());
    }
    
    /**
     * Method executed to retrieve the traffic statistics periodically.
     */
    public void run(){
		originalTimeOut = getTimeout();
        try {
            SNMPTrafficMonitor snmpTrafficMonitor = new SNMPTrafficMonitor(getPacket());
	        while (!isStopped()){
				// A true result skips the query for this round, but the sleep below still happens.
				boolean skipThisRound = checkMessageQueue(originalTimeOut);
                if (!skipThisRound){
	                List<OIDParameterVariable> result = snmpTrafficMonitor.getOIDParameters();
	                monitorIteration++;
                    MonitoringManager.getInstance().incrementMonitorIteration(getPacket().getDeviceId(), monitorIteration);
		            sendOidVariablePacket(getPacket().getMarker(), getPacket().getDeviceId(), null, result,
				            monitorIteration);
                }
				try{
		            Thread.sleep(getTimeout());
				} catch(InterruptedException ex){
					// An interruption during sleep stops the thread and ends run. Any other
					// exception ends the loop after being logged.
					stopThread();
                    return;
				}
            }
        } catch (Exception ex) {
	        logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
