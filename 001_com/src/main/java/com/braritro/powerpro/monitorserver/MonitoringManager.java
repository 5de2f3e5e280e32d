/*
 * Keeps device records, SNMP configurations, per-device OID parameters and ping responses in an
 * injected Persistence store, and answers lookups over them by id, IP, MAC and flags. start must
 * run after injection to register the four tables, and until it sets initialized every call
 * through getPersistence blocks, polling every 10 ms. Most writes follow one pattern: a find
 * decides whether to merge an existing row or, on FinderException, persist a new one. The static
 * instance field exposes the last constructed manager to code that has no container access.
 */
package com.braritro.powerpro.monitorserver;

import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.agent.persistence.AutoincrementPK;
import com.braritro.powerpro.agent.persistence.FinderException;
import com.braritro.powerpro.agent.persistence.Persistence;
import com.braritro.powerpro.agent.persistence.PersistenceException;
import com.braritro.powerpro.monitoring.mserver.request.RequestStatusPacket;
import com.braritro.powerpro.monitoring.mserver.request.ServerProcessPingPacket;
import com.braritro.powerpro.monitorserver.dto.DeviceDTO;
import com.braritro.powerpro.monitorserver.dto.DeviceOidParametersDTO;
import com.braritro.powerpro.monitorserver.dto.DeviceOidParametersPK;
import com.braritro.powerpro.monitorserver.dto.DevicePingResponseDTO;
import com.braritro.powerpro.monitorserver.dto.SnmpConfigsDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import org.picocontainer.annotations.Inject;

public class MonitoringManager {

    private static final Logger logger = Logger.getLogger(MonitoringManager.class.getName());
    private static MonitoringManager instance;

    private boolean initialized = false;
    private Persistence persistence;

    public MonitoringManager() {
        instance = this;
    }

    public static MonitoringManager getInstance() {
        return instance;
    }

    public Persistence getPersistence() {
        // waits until the persistence tables have been registered
        while (!initialized) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                break;
            }
        }
        return persistence;
    }

    @Inject
    public void setPersistence(Persistence persistence) {
        this.persistence = persistence;
        // Injection resets the flag, so callers wait again until start registers the tables
        // against this store.
        initialized = false;
    }

    public void addDevice(DeviceDTO dto) throws Exception {
        try {
            // find is only an existence check whose result is discarded; a FinderException
            // switches to persist.
            getPersistence().find(DeviceDTO.class, dto.getId());
            getPersistence().merge(dto);
        } catch (FinderException fe) {
            getPersistence().persist(dto);
        }
    }

    public void addDevicePingResponse(Integer id,Integer deviceId, long startTime, long endTime) throws Exception {
        DevicePingResponseDTO devPingResponse;
        // A null id means a new row keyed by the table's IntegerAutoInc generator, while a
        // non-null id must already exist, since a FinderException from this find is not caught
        // here.
        if (id == null) {
            id = (Integer) getPersistence().nextPrimaryKey(DevicePingResponseDTO.class);
            devPingResponse = new DevicePingResponseDTO();
            devPingResponse.setId(id);
        } else {
            devPingResponse = getPersistence().find(DevicePingResponseDTO.class, id);
        }

        devPingResponse.setStartTime(startTime);
        devPingResponse.setEndTime(endTime);
        devPingResponse.setDeviceId(deviceId);
        // merge is tried first, and a row the store does not know, such as a freshly keyed
        // response, is persisted instead.
        try {
            getPersistence().merge(devPingResponse);
        } catch (FinderException ex) {
            getPersistence().persist(devPingResponse);
        }
    }

    public SnmpConfigsDTO addSnmpConfig(SnmpConfigsDTO confDto) throws Exception {
        try {
            getPersistence().find(SnmpConfigsDTO.class, confDto.getId());
            // The object returned by the store replaces the argument, so callers should use the
            // returned config.
            confDto = getPersistence().merge(confDto);
        } catch (FinderException fe) {
            confDto = getPersistence().persist(confDto);
        }
        return confDto;
    }

    /**
     * Rows without a row identifier are always valid. Otherwise a missing validFrom counts as -1
     * and a missing validTo as Long.MAX_VALUE, and both bounds are inclusive: with validFrom 1000
     * and validTo 2000, time 2000 is valid and 2500 is not.
     */
    private boolean checkDeviceRowValidity(long currentTime, DeviceDTO device) {
        long validFrom = -1;
        long validTo = Long.MAX_VALUE;
        if (device.getRowIdentifier() != null) {
            if (device.getValidFrom() != null) {
                validFrom = device.getValidFrom();
            }
            if (device.getValidTo() != null) {
                validTo = device.getValidTo();
            }
            if (currentTime < validFrom || currentTime > validTo) {
                return false;
            }
        }
        return true;
    }

    private Collection<DeviceDTO> findDevicesByIP(long ipAddress) throws FinderException {
        // Rows with a null address never match, and the comparison uses the primitive long value
        // rather than object identity.
        return getPersistence().findEntities(DeviceDTO.class, entity -> entity.getIpAddress() != null && entity.getIpAddress().longValue() == ipAddress);
    }

    private Collection<DeviceDTO> findDevicesByMac(String macAddress) throws FinderException {
        // Matching ignores case, so aa:bb and AA:BB select the same rows; rows with a null MAC
        // never match.
        return getPersistence().findEntities(DeviceDTO.class, entity -> entity.getMac() != null && entity.getMac().equalsIgnoreCase(macAddress));
    }

    public DeviceDTO getDevice(Integer deviceId) throws FinderException {
        return getPersistence().find(DeviceDTO.class, deviceId);
    }

    /**
     * Returns the first currently valid device with this IP in the store's iteration order, or
     * null if none matches or none is valid.
     */
    public Integer getDeviceId(long ipAddress) throws Exception {
        Collection<DeviceDTO> devices = findDevicesByIP(ipAddress);
        for (DeviceDTO device : devices) {
            if (checkDeviceRowValidity(System.currentTimeMillis(), device)) {
                return device.getId();
            }
        }
        return null;
    }

    /**
     * Works like the IP overload but matches the MAC case-insensitively.
     */
    public Integer getDeviceId(String mac) throws Exception {
        Collection<DeviceDTO> devices = findDevicesByMac(mac);
        for (DeviceDTO device : devices) {
            if (checkDeviceRowValidity(System.currentTimeMillis(), device)) {
                return device.getId();
            }
        }
        return null;
    }

    public Long getDeviceIp(Integer id) throws Exception {
        try {
            Long ip = getPersistence().find(DeviceDTO.class, id).getIpAddress();
            // A missing address, an address of 0 and an unknown device id are all reported as
            // null.
            return (ip == null || ip == 0) ? null : ip;
        } catch (FinderException e) {
            return null;
        }
    }

    public DevicePingResponseDTO getDeviceLastPing(Integer deviceId) throws Exception {
        List<DevicePingResponseDTO> devicePingStates = getDevicePingResponses(deviceId);
        if (devicePingStates.isEmpty()) {
            return null;
        }
        // An ascending sort by end time puts the latest ping last, so end times 50, 90 and 70
        // return the response ending at 90. The list is a new copy, so sorting leaves the stored
        // collection in its own order.
        devicePingStates.sort((o1, o2) -> new Long(o1.getEndTime()).compareTo(o2.getEndTime()));
        return devicePingStates.get(devicePingStates.size() - 1);
    }

    public List<DevicePingResponseDTO> getDevicePingResponses(Integer deviceId) throws Exception {
        // getDeviceId is called on every stored ping response without a null check, so those rows
        // are expected to carry a device id.
        return new ArrayList(getPersistence().findEntities(DevicePingResponseDTO.class, entity -> entity.getDeviceId().equals(deviceId)));
    }

    public String getDeviceQueueName(Integer deviceId) throws FinderException {
        // The device type string serves as the queue name, and an unknown id throws
        // FinderException from getDevice.
        return getDevice(deviceId).getDeviceType();
    }

    public ArrayList<DeviceDTO> getDevices() throws Exception {
        return new ArrayList<DeviceDTO>(getPersistence().findAll(DeviceDTO.class));
    }

    public DeviceDTO getDeviceByMacAddress(String macAddress) throws FinderException {
        Collection<DeviceDTO> devices = findDevicesByMac(macAddress);
        long currentTime = System.currentTimeMillis();
        DeviceDTO dev = null;
        DeviceDTO newstDevice = null;
        // A currently valid row wins, and if several are valid the last one iterated is kept. With
        // no valid row, the expired row with the latest validTo is returned, with a null validTo
        // counting as Long.MAX_VALUE; on ties the first one seen stays. With no matching row at
        // all the result is null.
        for (DeviceDTO devDto : devices) {
            if (checkDeviceRowValidity(currentTime, devDto)) {
                dev = devDto;
            } else {
                if (newstDevice == null) {
                    newstDevice = devDto;
                } else {
                    long oldValidTo = (newstDevice.getValidTo() != null) ? newstDevice.getValidTo() : Long.MAX_VALUE;
                    long newValidTo = (devDto.getValidTo() != null) ? devDto.getValidTo() : Long.MAX_VALUE;
                    if (oldValidTo < newValidTo) {
                        newstDevice = devDto;
                    }
                }
            }
        }
        if (dev == null && newstDevice != null) {
            dev = newstDevice;
        }
        return dev;
    }

    public List<DeviceDTO> getDevicesByType(String deviceTypeName) throws Exception {
        // Only devices flagged for device-specific parameter monitoring whose type name equals the
        // argument exactly are returned.
        return new ArrayList(getPersistence().findEntities(DeviceDTO.class, entity -> entity.isMonitorDevSpecParams() && entity.getDeviceType() != null && entity.getDeviceType().equals(deviceTypeName)));
    }

    public List<DeviceDTO> getDevicesForMonitoring() throws Exception {
        return new ArrayList(getPersistence().findEntities(DeviceDTO.class, DeviceDTO::isProcessMonitoring));
    }

    public SnmpConfigsDTO getDeviceSNMPConfig(Integer deviceId) throws Exception {
        // A null id returns null without touching the store, and a device with no config id also
        // yields null.
        if (deviceId == null) {
            return null;
        }
        SnmpConfigsDTO snmpConfig = null;
        try {
            DeviceDTO devDto = getPersistence().find(DeviceDTO.class, deviceId);
            if (devDto.getConfigId() != null) {
                snmpConfig = getPersistence().find(SnmpConfigsDTO.class, devDto.getConfigId());
            }
        } catch (FinderException ex) {
            // An unknown device id is printed to standard output before the FinderException is
            // rethrown to the caller.
            System.out.println(deviceId);
            throw ex;
        }
        return snmpConfig;
    }

    public List<DeviceOidParametersDTO> getMonitoredDeviceOIDs(Integer deviceId) throws Exception {
        // Only this device's OID rows that still have processMonitoring set are returned.
        return new ArrayList(getPersistence().findEntities(DeviceOidParametersDTO.class, entity -> entity.getDeviceid().equals(deviceId) && entity.isProcessMonitoring()));
    }

    public List<DeviceOidParametersDTO> getOIDsForMonitoring() throws Exception {
        return new ArrayList(getPersistence().findEntities(DeviceOidParametersDTO.class, DeviceOidParametersDTO::isProcessMonitoring));
    }

    /**
     * An unknown device is ignored, and for a known one the iteration counter is overwritten with
     * the given value rather than added to.
     */
    public void incrementMonitorIteration(Integer deviceId, Integer iteration) throws PersistenceException {
        DeviceDTO deviceDto;
        try {
            deviceDto = getPersistence().find(DeviceDTO.class, deviceId);
        } catch (FinderException ex) {
            return;
        }
        deviceDto.setMonitorIteration(iteration);
        getPersistence().merge(deviceDto);
    }

    public void removeDevice(Integer deviceId) throws PersistenceException {
        // OID parameter rows are removed before the device row, and a device that is already gone
        // is ignored, so repeated calls do not fail.
        Collection<DeviceOidParametersDTO> oidParams = getPersistence().findEntities(DeviceOidParametersDTO.class, entity -> entity.getDeviceid().equals(deviceId));
        for (DeviceOidParametersDTO devOidDto : oidParams) {
            getPersistence().removeEntity(devOidDto);
        }
        try {
            DeviceDTO devDto = getPersistence().find(DeviceDTO.class, deviceId);
            getPersistence().removeEntity(devDto);
        } catch (FinderException e) {
        }
    }

    public void setDevicePingStatus(ServerProcessPingPacket processPacket) throws Exception {
        DeviceDTO deviceDto;
        boolean found = false;
        try {
            // An unknown device id creates a new row whose IP is parsed from the packet's address
            // string, while an existing row keeps its stored IP and only its monitoring settings
            // change.
            deviceDto = getPersistence().find(DeviceDTO.class, processPacket.getDeviceId());
            found = true;
        } catch (FinderException fe) {
            deviceDto = new DeviceDTO();
            deviceDto.setId(processPacket.getDeviceId());
            deviceDto.setIpAddress(IPUtils.ipStringToLong2(processPacket.getIpAddress()));
        }
        deviceDto.setProcessMonitoring(processPacket.isProcessPingDevice());
        deviceDto.setPingType(processPacket.getPingType());
        deviceDto.setMonitorDevSpecParams(processPacket.isMonitorDevSpecParams());
        deviceDto.setMonitorParamsTimeout(processPacket.getMonitorParamsTimeout());
        deviceDto.setMonitoringTimeout(processPacket.getProcessPingDeviceTimeout());
        if (found) {
            getPersistence().merge(deviceDto);
        } else {
            getPersistence().persist(deviceDto);
        }
    }

    public DeviceOidParametersDTO setDeviceStatus(RequestStatusPacket packet) throws Exception {
        String oid = null;
        try {
            // Only the first OID in the packet's collection is handled, and a null or empty
            // collection returns null before any lookup.
            if (packet.getOidParameters() == null) {
                return null;
            }
            Iterator<String> it = packet.getOidParameters().iterator();
            if (!it.hasNext()) {
                return null;
            }
            oid = it.next();
            DeviceOidParametersDTO oidParam = getPersistence().find(DeviceOidParametersDTO.class, new DeviceOidParametersPK(packet.getDeviceId(), oid));
            // Deactivation deletes the stored row and returns it with processMonitoring false, so
            // the caller can see which OID was switched off.
            if (!packet.isDeviceMonitoringActive()) {
                getPersistence().removeEntity(oidParam);
                oidParam.setDeviceid(packet.getDeviceId());
                oidParam.setProcessMonitoring(false);
                oidParam.setOid(oid);
                return oidParam;
            }
            oidParam.setTimeout(packet.getTimeout());
            oidParam.setProcessMonitoring(true);
            getPersistence().merge(oidParam);
            return oidParam;
        } catch (FinderException fex) {
            DeviceOidParametersDTO dto = new DeviceOidParametersDTO();
            dto.setDeviceid(packet.getDeviceId());
            dto.setOid(oid);
            if (!packet.isDeviceMonitoringActive()) {
                dto.setProcessMonitoring(false);
                return dto;
            }
            dto.setTimeout(packet.getTimeout());
            dto.setProcessMonitoring(true);
            getPersistence().persist(dto);
            return dto;
        }
    }

    @PostConstruct
    public void start() {
        logger.fine("Initializing monitoring manager");
        try {
            // Registration must finish before initialized is set, and a failure aborts startup
            // with a RuntimeException while getPersistence callers keep waiting. Only the ping
            // table is given a key generator, which matches addDevicePingResponse's use of
            // nextPrimaryKey.
            persistence.registerTable("device", DeviceDTO.class);
            persistence.registerTable("snmp_config", SnmpConfigsDTO.class);
            persistence.registerTable("deviceOidParam", DeviceOidParametersDTO.class);
            persistence.registerTable("devicePingState", DevicePingResponseDTO.class, new IntegerAutoInc());
            initialized = true;
        } catch (PersistenceException ex) {
            logger.log(Level.SEVERE, "Unable to initialize persistence mapping", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Integer key generator for ping responses that resumes one past the largest existing key:
     * existing keys 3, 7 and 5 sort to 3, 5, 7, so the next keys are 8, then 9. With no existing
     * keys it starts at 0.
     */
    class IntegerAutoInc implements AutoincrementPK {

        int currentInt = 0;

        @Override
        public void initializePKGenerator(Object[] existingKeys) {
            // The passed key array is sorted in place, and every key must be an Integer for both
            // the sort and the cast to work.
            if (existingKeys != null && existingKeys.length > 0) {
                Arrays.sort(existingKeys);
                currentInt = (Integer) existingKeys[existingKeys.length - 1] + 1;
            }
        }

        @Override
        public Object nextPK() {
            // Returns the current value, then advances it by one.
            return currentInt++;
        }

    }
}
