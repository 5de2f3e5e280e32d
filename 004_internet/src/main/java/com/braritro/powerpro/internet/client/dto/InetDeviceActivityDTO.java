/*
 * Carries one record that ties an IP address, a physical address and a host name to a device, a
 * parent device and a service, along with a row identifier and a time interval. The constructor
 * registers the three links as named properties. The id setters store only keys through
 * putObjectValue, while getDevice, getParentDevice and getService resolve the full objects through
 * getPropertyValue and can throw DTOFindException. equals and hashCode read the same nine values
 * in the same order, so instances that are equal also hash alike.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.BaseDTO;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;
import com.braritro.framework.client.TimeInterval;
import com.braritro.powerpro.servicebase.client.dto.BaseServiceDTO;

public class InetDeviceActivityDTO extends BaseDTO {

    /**
     * Each name is used twice, once to register a property and once to read or write its id, so
     * the constructor and the accessors must use the same string.
     */
    private static final String DEVICE = "device";
    private static final String PARENT_DEVICE = "parentDevice";
    private static final String SERVICE = "service";
    private Integer id;
    private String ipAddress;
    private String physicalAddress;
    private String hostName;
    private String rowIdentifier;
    /**
     * The class has no setter for this field, so every instance keeps the interval object created
     * in the constructor.
     */
    private TimeInterval interval;

    public InetDeviceActivityDTO() {
        // Registration runs in the constructor so that the names exist before any accessor reads
        // or writes them.
        registerProperty(NetworkDeviceDto.class, DEVICE, false);
        registerProperty(NetworkDeviceDto.class, PARENT_DEVICE, false);
        registerProperty(BaseServiceDTO.class, SERVICE, false);
        // The interval spans the whole long range. Because it is never null here, equals and
        // hashCode can dereference it without a null check.
        interval = new TimeInterval(Long.MIN_VALUE, Long.MAX_VALUE);
    }

    /**
     * Resolves the device object from the id stored under DEVICE, so the result follows whatever
     * setDeviceId last put.
     */
    public NetworkDeviceDto getDevice() throws DTOFindException {
        return (NetworkDeviceDto) getPropertyValue(DEVICE);
    }

    public NetworkDeviceDto getParentDevice() throws DTOFindException {
        return (NetworkDeviceDto) getPropertyValue(PARENT_DEVICE);
    }

    public BaseServiceDTO getService() throws DTOFindException {
        return (BaseServiceDTO) getPropertyValue(SERVICE);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDeviceId() {
        // Returns only the stored key and does no lookup, which is why this getter declares no
        // DTOFindException, unlike getDevice.
        return (Integer) getObjectValue(DEVICE);
    }

    /**
     * The id stored here is the key that getDevice later resolves.
     */
    public void setDeviceId(Integer deviceId) {
        putObjectValue(DEVICE, deviceId);
    }

    public Integer getParentDeviceId() {
        return (Integer) getObjectValue(PARENT_DEVICE);
    }

    public void setParentDeviceId(Integer parentDeviceId) {
        putObjectValue(PARENT_DEVICE, parentDeviceId);
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPhysicalAddress() {
        return physicalAddress;
    }

    public void setPhysicalAddress(String physicalAddress) {
        this.physicalAddress = physicalAddress;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getRowIdentifier() {
        return rowIdentifier;
    }

    public TimeInterval getInterval() {
        return interval;
    }

    public void setRowIdentifier(String rowIdentifier) {
        this.rowIdentifier = rowIdentifier;
    }

    public Integer getServiceId() {
        return (Integer) getObjectValue(SERVICE);
    }

    public void setServiceId(Integer serviceId) {
        putObjectValue(SERVICE, serviceId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InetDeviceActivityDTO)) {
            return false;
        }
        InetDeviceActivityDTO that = (InetDeviceActivityDTO) obj;
        // Null-aware comparison: the values match when both are null or when equals holds. The
        // same pattern repeats for every nullable value below.
        if (that.id == null ? id != null : !that.id.equals(id)) {
            return false;
        }
        if (that.getDeviceId() == null ? getDeviceId() != null : !that.getDeviceId().equals(getDeviceId())) {
            return false;
        }
        if (that.getParentDeviceId() == null ? getParentDeviceId() != null : !that.getParentDeviceId().equals(getParentDeviceId())) {
            return false;
        }
        if (that.ipAddress == null ? ipAddress != null : !that.ipAddress.equals(ipAddress)) {
            return false;
        }
        if (that.physicalAddress == null ? physicalAddress != null : !that.physicalAddress.equals(physicalAddress)) {
            return false;
        }
        if (that.hostName == null ? hostName != null : !that.hostName.equals(hostName)) {
            return false;
        }
        if (that.rowIdentifier == null ? rowIdentifier != null : !that.rowIdentifier.equals(rowIdentifier)) {
            return false;
        }
        if (that.getServiceId() == null ? getServiceId() != null : !that.getServiceId().equals(getServiceId())) {
            return false;
        }
        // No null guard here, because the constructor always sets interval and the class has no
        // setter that could clear it.
        if (!that.interval.equals(interval)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 17/37 accumulation over the same values equals uses. A null value adds 0, and
        // int overflow simply wraps. For example, if every value is null and the interval hashes
        // to h, the result is 17·37⁹ + h, wrapped to int.
        int result = 17;
        result = 37 * result + (id == null ? 0 : id.hashCode());
        result = 37 * result + (getDeviceId() == null ? 0 : getDeviceId().hashCode());
        result = 37 * result + (getParentDeviceId() == null ? 0 : getParentDeviceId().hashCode());
        result = 37 * result + (ipAddress == null ? 0 : ipAddress.hashCode());
        result = 37 * result + (physicalAddress == null ? 0 : physicalAddress.hashCode());
        result = 37 * result + (hostName == null ? 0 : hostName.hashCode());
        result = 37 * result + (rowIdentifier == null ? 0 : rowIdentifier.hashCode());
        result = 37 * result + (getServiceId() == null ? 0 : getServiceId().hashCode());
        result = 37 * result + interval.hashCode();
        return result;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Labels are appended with no separator between fields. For id 5 and a null device id, the
        // output begins "[id:5deviceId:nullparentDeviceId:".
        StringBuffer returnStringBuffer = new StringBuffer(320);
        returnStringBuffer.append("[");
        returnStringBuffer.append("id:").append(id);
        returnStringBuffer.append("deviceId:").append(getDeviceId());
        returnStringBuffer.append("parentDeviceId:").append(getParentDeviceId());
        returnStringBuffer.append("ipAddress:").append(ipAddress);
        returnStringBuffer.append("physicalAddress:").append(physicalAddress);
        returnStringBuffer.append("hostName:").append(hostName);
        returnStringBuffer.append("rowIdentifier:").append(rowIdentifier);
        returnStringBuffer.append("serviceId:").append(getServiceId());
        returnStringBuffer.append("interval:").append(interval);
        returnStringBuffer.append("]");
        return (returnStringBuffer.toString());
    }
}
