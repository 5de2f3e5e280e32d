package com.braritro.powerpro.monitoring.client.session;

import com.braritro.framework.client.base.DTOSet;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.monitoring.client.dto.MonitoringDeviceMonitorDTO;
import com.braritro.powerpro.monitoring.client.dto.MonitoringMonitorServersDTO;
import com.braritro.powerpro.monitoring.mserver.request.RequestPacket;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote EJB interface for the monitoring session. Every call can fail with RemoteException as
 * well as PowerProException.
 */
public interface MonitoringManager extends EJBObject {

    /**
     * This method returns list of trap objects on device with deviceId id,
     * sorted by trap's timestamp.
     * 
     * @param deviceId
     *            device id
     * @return <code>List</code>
     * @throws PowerProException
     * @throws RemoteException
     */
    public List getDeviceTraps(Integer deviceId) throws PowerProException, RemoteException;

    /**
     * This method returns list of trap objects on device with deviceId id
     * within the given period, sorted by trap's timestamp.
     * 
     * @param deviceId
     *            device id
     * @return <code>List</code>
     * @throws PowerProException
     * @throws RemoteException
     */
    public List getDeviceTrapsForPeriod(final Integer deviceId, final long startTime, final long endTime)
            throws PowerProException, RemoteException;

    /**
     * This method returns list of trap objects on device with deviceId id and
     * with specified oids.
     * 
     * @param deviceId
     *            device id
     * @param params
     *            list of oids
     * @return <code>List</code>
     * @throws PowerProException
     * @throws RemoteException
     */
    public List getDeviceSpecificTraps(Integer deviceId, List params) throws PowerProException, RemoteException;

    /**
     * This method is called when some gui component is visible and want to
     * receive traps.
     * 
     * @param deviceId
     *            device id
     * @throws RemoteException
     * @throws PowerProException
     */
    public void listenForReceivedTraps(Integer deviceId) throws RemoteException, PowerProException;

    /**
     * This method is called when some gui component is hidden or closed and do
     * not want to receive traps.
     * 
     * @param deviceId
     *            device id
     * @throws PowerProException
     * @throws RemoteException
     */
    public void notListenForReceivedTraps(Integer deviceId) throws RemoteException, PowerProException;

    /**
     * @param packet
     *            packet to send to all servers
     * @throws RemoteException
     * @throws PowerProException
     */
    public void sendMonitorRequestToAllServers(RequestPacket packet)
            throws RemoteException, PowerProException;

    /**
     * @param ids
     * @param processMonitoring
     * @throws RemoteException
     * @throws PowerProException
     */
    public void sendMonitorRequests(List ids, boolean processMonitoring) throws RemoteException, PowerProException;

    /**
     * @param deviceId
     * @throws RemoteException
     * @throws PowerProException
     */
    public MonitoringDeviceMonitorDTO getDeviceProcessPingStatus(Integer deviceId) throws RemoteException,
            PowerProException;

    /**
     * @param device_id
     * @param packet
     *            packet to send
     * @throws RemoteException
     * @throws PowerProException
     */
    public void sendMonitorRequest(Integer device_id, RequestPacket packet)
            throws RemoteException, PowerProException;

    /**
     * This method returns all servers.
     * 
     * @return list of all monitoring servers
     */
    public ArrayList getAllMonitoringServers() throws PowerProException, RemoteException;

    /**
     * Returns the DTO given an ID.
     * 
     * @param id
     *            The ID of the record to be returned.
     * @return
     */
    public MonitoringMonitorServersDTO getMonitoringServer(java.lang.Integer id) throws PowerProException,
            RemoteException;

    /**
     * Modifies a server
     * 
     * @param serverId
     *            Id of a server to modify
     * @param serverName
     *            New server name
     * @param setOfNetworks
     *            Collection of the new networks
     * @return Updated MonitoringMonitorServersDTO
     * @throws PowerProException
     * @throws RemoteException
     */
    public MonitoringMonitorServersDTO modifyMonitoringServer(Integer serverId, String serverName, DTOSet setOfNetworks)
            throws PowerProException, RemoteException;

    /**
     * Retrieves values for OIDs for a device in a period of time
     * 
     * @param deviceId
     * @param oids
     * @param fromTime
     * @param toTime
     * @param numberOfPoints
     * @return HashMap with Lists and key - oid, value - list of MonitoringOidVariablesDTO
     * @throws RemoteException
     * @throws PowerProException
     */
    public HashMap getDeviceOIDForPeriod(final Integer deviceId, final String[] oids, final long fromTime, final long toTime,
            final int numberOfPoints) throws RemoteException, PowerProException;

    /**
     * 
     * @param deviceId
     * @return list of MonitoringOidVariablesDTO 
     * @throws RemoteException
     * @throws PowerProException
     */
    public List getDeviceMonitoringOIDSState(final Integer deviceId) throws RemoteException, PowerProException;
}
