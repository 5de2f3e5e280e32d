/*
 * Holds one client lease: MAC (always stored uppercase), IP, expiry in epoch milliseconds,
 * identifiers, optional parent id, interface name and route networks. Route networks are kept
 * twice, as given and as a sorted IPNetwork list used by findNetworkByIP. setRouteNetworks
 * rebuilds the second list from the first, and readObject does the same after deserialization
 * because that list is transient. Only code in this package can change active, the stamp and the
 * parent id.
 */
package com.braritro.powerpro.gateway.lease;

import com.braritro.powerpro.iptables.IPNetwork;
import com.braritro.powerpro.lan.mserver.FlowNetwork;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Lease implements Serializable {
    private static final Logger LOGGER = Logger.getLogger(Lease.class.getName());

    private static final long serialVersionUID = 1L;

    /**
     * Not serialized, so a deserialized lease is inactive with a stamp of 0 until the package sets
     * them.
     */
    private transient boolean active = false;
    private transient long leaseStamp;

    private String mac;

    /**
     * Absolute expiry time in epoch milliseconds, set from a duration in seconds by the
     * constructor and extendTimeout.
     */
    private long timeOut;
    private String rowIdentifier;
    private Long serviceId;
    private Long markerId;
    private String ip;
    private boolean staticLease;
    private Long parentLeaseId;
    private String ifName;

    public String getIfName() {
        return ifName;
    }

    public void setIfName(String ifName) {
        this.ifName = ifName;
    }

    private Map<String, String> properties = new HashMap<>();

    private List<FlowNetwork> routeNetworks = new ArrayList<>();
    /**
     * Sorted IPNetwork forms of routeNetworks; transient, so readObject rebuilds it.
     */
    private transient List<IPNetwork> ipNetworks = new ArrayList<>();

    public Lease() {
        leaseStamp = System.currentTimeMillis();
    }

    /**
     * Copies stamp and active state along with the fields below; the route list and properties map
     * are taken by reference, not copied.
     */
    public Lease(Lease original) {
        leaseStamp = original.leaseStamp;
        setMac(original.getMac());
        setIp(original.getIp());
        setRowIdentifier(original.getRowIdentifier());
        setServiceId(original.getServiceId());
        setMarkerId(original.getMarkerId());
        setTimeOut(original.getTimeOut());
        setRouteNetworks(original.getRouteNetworks());
        active = original.isActive();
        setStaticLease(original.isStaticLease());
        setProperties(original.getProperties());
        setParentLeaseId(original.getParentLeaseId());
    }

    /**
     * expireTimeOut is in seconds from now: 60 gives a timeOut 60000 ms past the current time. A
     * null routeNetworks becomes an empty list.
     */
    public Lease(String mac, String ip, long expireTimeOut, String rowIdentifier, Long serviceId, Long markerId,
                 List<FlowNetwork> routeNetworks) {
        // Runs the no-argument constructor first so the stamp is set to the creation time.
        this();
        this.mac = mac != null ? mac.toUpperCase() : null;
        this.ip = ip;
        setTimeOut(System.currentTimeMillis() + expireTimeOut * 1000L);
        this.rowIdentifier = rowIdentifier;
        this.serviceId = serviceId;
        this.markerId = markerId;
        setRouteNetworks(routeNetworks);
    }

    /**
     * Equal only when equalsWithoutStatic holds and both leases have the same static flag.
     */
    @Override
    public boolean equals(Object obj) {
        if (!equalsWithoutStatic(obj))
            return false;
        Lease other = (Lease) obj;
        return staticLease == other.staticLease;
    }

    /**
     * Compares ip, mac, rowIdentifier, serviceId, markerId and routeNetworks, null-safely;
     * timeout, stamp, active state, parent id, properties and interface name play no part.
     */
    public boolean equalsWithoutStatic(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Lease other = (Lease) obj;
        if (ip == null) {
            if (other.ip != null)
                return false;
        } else if (!ip.equals(other.ip))
            return false;
        if (mac == null) {
            if (other.mac != null)
                return false;
        } else if (!mac.equals(other.mac))
            return false;
        if (rowIdentifier == null) {
            if (other.rowIdentifier != null)
                return false;
        } else if (!rowIdentifier.equals(other.rowIdentifier))
            return false;
        if (serviceId == null) {
            if (other.serviceId != null)
                return false;
        } else if (!serviceId.equals(other.serviceId))
            return false;
        if (markerId == null) {
            if (other.markerId != null)
                return false;
        } else if (!markerId.equals(other.markerId))
            return false;
        if (routeNetworks == null) {
            return other.routeNetworks == null;
        } else return routeNetworks.equals(other.routeNetworks);
    }

    /**
     * Replaces the old expiry with now plus timeout seconds rather than adding to it.
     */
    public void extendTimeout(long timeout) {
        setTimeOut(System.currentTimeMillis() + timeout * 1000L);
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.fine(String.format("Extending lease timeout for MAC %1$s and IP %2$s to %3$s", mac, ip,
                    getTimeOutAsDate()));
        }
    }

    /**
     * Binary search over the sorted ipNetworks with a probe network holding only ipl; the
     * comparator reports a match when a list entry contains the address and otherwise orders by
     * start address. Example: with entries 100–109 and 200–209, looking up 205 finds the second
     * entry, while 150 is in neither, so null is returned.
     */
    public IPNetwork findNetworkByIP(long ipl) {
        int idx = Collections.binarySearch(ipNetworks, new IPNetwork(ipl, ipl), new Comparator<IPNetwork>() {
            @Override
            public int compare(IPNetwork arg0, IPNetwork arg1) {
                // arg0 is the list entry and arg1 the probe, the order in which
                // Collections.binarySearch passes them.
                return arg0.contains(arg1.getBegin()) ? 0 : new Long(arg0.getBegin()).compareTo(arg1.getBegin());
            }
        });
        if (idx < 0) {
            return null;
        }
        return ipNetworks.get(idx);
    }


    public String getIp() {
        return ip;
    }

    public long getLeaseStamp() {
        return leaseStamp;
    }

    public String getMac() {
        return mac;
    }

    public Long getMarkerId() {
        return markerId;
    }

    public Long getParentLeaseId() {
        return parentLeaseId;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public List<FlowNetwork> getRouteNetworks() {
        return routeNetworks;
    }

    public String getRowIdentifier() {
        return rowIdentifier;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public String getTimeOutAsDate() {
        return new Date(timeOut).toString();
    }

    /**
     * Uses five of the fields equals compares, so equal leases always have the same hash code.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (ip == null ? 0 : ip.hashCode());
        result = prime * result + (mac == null ? 0 : mac.hashCode());
        result = prime * result + (rowIdentifier == null ? 0 : rowIdentifier.hashCode());
        result = prime * result + (serviceId == null ? 0 : serviceId.hashCode());
        result = prime * result + (markerId == null ? 0 : markerId.hashCode());
        return result;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isStaticLease() {
        return staticLease;
    }

    /**
     * True while the current time is strictly before timeOut.
     */
    public boolean isValid() {
        return System.currentTimeMillis() < timeOut;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac != null ? mac.toUpperCase() : null;
    }

    public void setMarkerId(Long markerId) {
        this.markerId = markerId;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    /**
     * Keeps the given list by reference and rebuilds ipNetworks from it; entries that fail to
     * convert are logged and skipped, so ipNetworks can be shorter. The sort is what makes
     * findNetworkByIP's binary search valid.
     */
    public void setRouteNetworks(List<FlowNetwork> routeNetworks) {
        if (routeNetworks == null) {
            routeNetworks = new ArrayList<FlowNetwork>();
        }
        this.routeNetworks = routeNetworks;
        ipNetworks.clear();
        for (FlowNetwork strNet : this.routeNetworks) {
            try {
                ipNetworks.add(new IPNetwork(strNet));
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, String.format("Error while converting sub-network %1$s", strNet), ex);
            }
        }
        Collections.sort(ipNetworks);
    }

    public void setRowIdentifier(String rowIdentifier) {
        this.rowIdentifier = rowIdentifier;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public void setStaticLease(boolean staticLease) {
        this.staticLease = staticLease;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    @Override
    public String toString() {
        return "Lease [mac=" + mac + ", rowIdentifier=" + rowIdentifier + ", serviceId=" + serviceId + ", markerId="
                + markerId + ", ip=" + ip + ", timeOutAsDate=" + getTimeOutAsDate() + ", static=" + staticLease + "]";
    }

    void updateLeaseStamp() {
        leaseStamp = System.currentTimeMillis();
    }

    /**
     * Takes over another lease's stamp value instead of the current time.
     */
    void updateLeaseStamp(Lease activeLease) {
        leaseStamp = activeLease.getLeaseStamp();
    }

    void setActive(boolean active) {
        this.active = active;
    }

    void setParentLeaseId(Long parentLeaseId) {
        this.parentLeaseId = parentLeaseId;
    }

    /**
     * ipNetworks is null after default deserialization because it is transient, so it is recreated
     * before setRouteNetworks clears and refills it.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        ipNetworks = new ArrayList<>();
        setRouteNetworks(routeNetworks);
    }



}
