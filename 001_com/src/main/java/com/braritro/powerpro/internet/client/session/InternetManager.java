/*
 * Remote EJB interface for the internet module, grouping calls on networks, IP and MAC usage, free
 * IP lookups, DHCP files, DHCP classes and per-segment options, SNMP configs, registered net
 * services and device activity. Each call crosses the EJB remote boundary, so arguments and
 * results travel by value and every method can throw RemoteException; all but isUsedIp also
 * declare PowerProException. Create, modify and register calls return a DTO of the same type they
 * take.
 */
package com.braritro.powerpro.internet.client.session;

import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.internet.client.DeviceActivityDTO;
import com.braritro.powerpro.internet.client.FreeIPResult;
import com.braritro.powerpro.internet.client.dto.IPAddressRequestParams;
import com.braritro.powerpro.internet.client.dto.IPRangeDTO;
import com.braritro.powerpro.internet.client.dto.InetDHCPDeviceClassDTO;
import com.braritro.powerpro.internet.client.dto.InetDHCPOptionDTO;
import com.braritro.powerpro.internet.client.dto.InetNetworkDTO;
import com.braritro.powerpro.internet.client.dto.InetProvisioningServerDTO;
import com.braritro.powerpro.internet.client.dto.InetSnmpConfigDTO;
import com.braritro.powerpro.internet.client.dto.NetServiceRegisterDTO;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface InternetManager extends javax.ejb.EJBObject {

    void removeNetwork(Integer inputObject)
            throws com.braritro.powerpro.client.PowerProException, java.rmi.RemoteException;

    /**
     * Takes the MAC as a String, an Integer to leave out of the check, and two long bounds, so the
     * range ends travel as numbers while the MAC stays text.
     */
    boolean isUsedMac(String outputMac, Integer excludeObject, long beginIpObject, long endIpObject)
            throws PowerProException, java.rmi.RemoteException;

    /**
     * All request inputs go in one IPAddressRequestParams object, and the answer comes back as a
     * FreeIPResult rather than a bare address string.
     */
    FreeIPResult getNextFreeIp(IPAddressRequestParams request)
            throws PowerProException, java.rmi.RemoteException;

    boolean testProvisioningServer(InetProvisioningServerDTO prvServer)
            throws PowerProException, java.rmi.RemoteException;

    /**
     * Covers a whole list of Integer ids in a single remote call; the result maps each Integer key
     * to its own list of IPRangeDTO.
     */
    Map<Integer, List<IPRangeDTO>> getAllFreeIps(List<Integer> segmentIds)
            throws PowerProException, java.rmi.RemoteException;

    /**
     * Declares only RemoteException, unlike the other methods here, so callers need not handle
     * PowerProException for this check.
     */
    boolean isUsedIp(String ipAddress, long beginIpObject, long endIpObject)
            throws java.rmi.RemoteException;

    /**
     * The boolean chooses whether excluded IPs go into the generated DHCP file; the method returns
     * nothing to the caller.
     */
    void generateDhcpFile(Integer networkID, boolean withExcludedIPs)
            throws com.braritro.powerpro.client.PowerProException, java.rmi.RemoteException;

    Set<Integer> getInetServices()
            throws PowerProException, java.rmi.RemoteException;

    void checkInetHosts()
            throws PowerProException, java.rmi.RemoteException;

    InetSnmpConfigDTO createSnmpConfig(InetSnmpConfigDTO snmpConfig)
            throws PowerProException, java.rmi.RemoteException;

    InetSnmpConfigDTO modifySnmpConfig(InetSnmpConfigDTO snmpConfig)
            throws PowerProException, java.rmi.RemoteException;

    void removeSnmpConfig(InetSnmpConfigDTO snmpConfig)
            throws PowerProException, java.rmi.RemoteException;

    List<InetSnmpConfigDTO> getAllSnmpConfig()
            throws PowerProException, java.rmi.RemoteException;

    Integer getDeviceTypeDefaultConfigId(String deviceModel)
            throws java.rmi.RemoteException, com.braritro.powerpro.client.PowerProException;

    /**
     * Takes both ids, so the answer concerns one config for one device type.
     */
    boolean isConfigDefault(Integer configId, Integer deviceTypeId)
            throws java.rmi.RemoteException, com.braritro.powerpro.client.PowerProException;

    /**
     * Takes a String controller id along with the Integer device type id and returns a DTOSet
     * keyed by Integer.
     */
    DTOSet<InetSnmpConfigDTO, Integer> getDevTypeValidConfigs(String controllerId, Integer deviceTypeId)
            throws java.rmi.RemoteException, com.braritro.powerpro.client.PowerProException;

    NetServiceRegisterDTO registerNetService(NetServiceRegisterDTO netService)
            throws PowerProException, java.rmi.RemoteException;

    NetServiceRegisterDTO modifyNetService(NetServiceRegisterDTO netService)
            throws PowerProException, java.rmi.RemoteException;

    void removeNetService(Integer serviceId)
            throws PowerProException, java.rmi.RemoteException;

    DTOList<NetServiceRegisterDTO, Integer> getNetServices()
            throws PowerProException, java.rmi.RemoteException;

    InetDHCPDeviceClassDTO registerDHCPClass(InetDHCPDeviceClassDTO deviceClass)
            throws PowerProException, java.rmi.RemoteException;

    InetDHCPDeviceClassDTO modifyDHCPClass(InetDHCPDeviceClassDTO deviceClass)
            throws PowerProException, java.rmi.RemoteException;

    void removeDHCPClass(Integer deviceClassId)
            throws PowerProException, java.rmi.RemoteException;

    DTOList<InetDHCPDeviceClassDTO, Integer> getDHCPClasses()
            throws PowerProException, java.rmi.RemoteException;

    DTOList<InetDHCPOptionDTO, Integer> getSegmentDHCPOptions(Integer netSegmentId)
            throws PowerProException, java.rmi.RemoteException;

    /**
     * The options Collection is a raw type, so the compiler checks nothing about its elements; the
     * segment is named by Integer id as in getSegmentDHCPOptions.
     */
    void setSegmentDHCPOptions(Integer netSegmentId, Collection options)
            throws PowerProException, java.rmi.RemoteException;

    /**
     * Returns a DeviceActivityDTO for a MAC string, whereas AgentServersManager.getDeviceActivity
     * returns void.
     */
    DeviceActivityDTO getRowDeviceActivity(String rowMAC)
            throws PowerProException, java.rmi.RemoteException;

    InetNetworkDTO createNetwork(InetNetworkDTO inet)
            throws PowerProException, java.rmi.RemoteException;

    InetNetworkDTO modifyNetwork(InetNetworkDTO inet)
            throws PowerProException, java.rmi.RemoteException;

    DTOList<InetNetworkDTO, Integer> getAllNetworks()
            throws java.rmi.RemoteException, com.braritro.powerpro.client.PowerProException;
}
