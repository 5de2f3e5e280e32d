/*
 * Client-side record of a network device that groups its configuration rows by row identifier and
 * answers time-based queries over them. Row ids given to addDeviceRows are kept pending. They
 * become row objects only when a row accessor calls loadDataIntoMap, which rebuilds the map
 * through addDeviceRow. filterDeviceRowsList sets the order that getAllDeviceRowInfo returns and
 * that getFirstInterval and containsDeviceRowInfo rely on: higher override extensions first, then
 * base rows, then other extensions. Scalar setters report each change through setModified before
 * assigning, and location and device type are held as registered properties addressed by id.
 */
package com.braritro.powerpro.network.client.dto;

import com.braritro.framework.client.TimeInterval;
import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.powerpro.address.client.dto.AddressDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

@ServerLoader("PowerPro/NetworkDeviceLoader/local")
public class NetworkDeviceDto extends HistoryDTO implements Comparable<NetworkDeviceDto> {
    private static final long serialVersionUID = 874528347818773421L;
    
    private static final String DeviceTypeProperty = "DeviceTypeProperty";
    public static final String LOCATION = "location";
 
    private String selectedRowConfiguration;
    private Integer selectedServiceId;
    private String name;
    private String description;
    private boolean ownAddress;
    private boolean forInternalUse;
    private boolean infrastructureDevice;
	private String serialNumber;
    /**
     * Devices that depend on this one, held in a set created in the constructor with this DTO as
     * its owner.
     */
    private final DTOSet<NetworkDeviceDto, Integer> dependantDevices;
    /**
     * Rows grouped by row identifier. LinkedHashMap keeps identifiers in first-insertion order,
     * which sets the order in which getAllDeviceRowInfo() and getDeviceRowsList concatenate the
     * groups.
     */
    private final Map<String, DTOList<NetDeviceRowsDto, Integer>> deviceRowsMap = new LinkedHashMap<>();
    /**
     * Row ids waiting to be loaded. A non-null value means the map is stale, and the next accessor
     * that calls loadDataIntoMap replaces the whole map content with rows for these ids.
     */
    private Collection<Integer> devRowIds = null;

    public NetworkDeviceDto() {
        dependantDevices = new DTOSet<>(NetworkDeviceDto.class, this);
        // Location and device type are stored as registered properties, so only their ids live in
        // this object and the related DTOs are fetched through getPropertyValue.
        registerProperty(AddressDTO.class, LOCATION);
        registerProperty(NetworkDeviceTypeRegisterDTO.class, DeviceTypeProperty, false);
    }

    public void addDeviceRow(NetDeviceRowsDto deviceRowDto) {
        // loads pending rows first; does nothing if they have already been loaded
        loadDataIntoMap();

        // Within a group, an unsaved row (null id) for the same service is replaced rather than
        // duplicated. For example, adding a new service-7 row when the group already holds an
        // unsaved service-7 row removes that one. Only the first such row is removed, and saved
        // rows for the service are kept.
        DTOList<NetDeviceRowsDto, Integer> deviceRows = deviceRowsMap.get(deviceRowDto.getRowIdentifier());
        if (deviceRows != null) {
            for (NetDeviceRowsDto devRowDto : deviceRows) {
                if (devRowDto.getId() == null && devRowDto.getServiceId().equals(deviceRowDto.getServiceId())) {
                    deviceRows.remove(devRowDto);
                    break;
                }
            }
        } else {
            // Each new group is created with this DTO as its owner.
            deviceRows = new DTOListImpl<>(NetDeviceRowsDto.class, this, true);
            deviceRowsMap.put(deviceRowDto.getRowIdentifier(), deviceRows);
        }
        deviceRows.add(deviceRowDto);
    }

    public void addDeviceRows(Collection<Integer> devRowIds) {
        // Only stores the ids. The next loadDataIntoMap clears the map and rebuilds it from them,
        // so rows added through addDeviceRow before then are discarded. A null argument leaves the
        // map as it is.
        this.devRowIds = devRowIds;
    }

    @Override
    public int compareTo(NetworkDeviceDto o) {
        // Orders devices by name alone; both names must be non-null, or compareTo throws.
        return this.name.compareTo(o.name);
    }

    public boolean containsDeviceRowInfo(String rowIdentifier, Integer serviceId) {
        // True when the first matching row, in filterDeviceRowsList order and including inactive
        // base rows, gives a non-null current interval at the present time.
        return getFirstInterval(rowIdentifier, serviceId, false, System.currentTimeMillis()) != null;
    }

    private List<NetDeviceRowsDto> filterValidDeviceRows(List<NetDeviceRowsDto> collection, long timeStamp, boolean includeFuture) {
            List<NetDeviceRowsDto> activeDevRows = new ArrayList<NetDeviceRowsDto>();
            for (NetDeviceRowsDto devRowDto : collection) {
                    // Keeps rows valid at timeStamp and, when includeFuture is set, rows that only
                    // have an interval starting later. Input order is preserved, and extensions
                    // get no special treatment.
                    if (devRowDto.isValid(timeStamp) || (includeFuture && devRowDto.hasIntervalAfter(timeStamp))) {
                            activeDevRows.add(devRowDto);
                    }
            }
            return activeDevRows;
    }

    public Integer getAddressId() {
        return (Integer) getObjectValue(LOCATION);
    }

    public List<NetDeviceRowsDto> getAllDeviceRowInfo(String rowIdentifier) {
        return getAllDeviceRowInfo(rowIdentifier, System.currentTimeMillis(), false);
    }

    /**
     * Returns one group's rows in filterDeviceRowsList order; an unknown identifier gives an empty
     * list.
     */
    public List<NetDeviceRowsDto> getAllDeviceRowInfo(String rowIdentifier, long timeStamp, boolean onlyActive) {
        loadDataIntoMap();
        DTOList<NetDeviceRowsDto, Integer> devRowsList = deviceRowsMap.get(rowIdentifier);
        return filterDeviceRowsList(timeStamp, onlyActive, devRowsList);
    }

    public List<NetDeviceRowsDto> getAllDeviceRowInfo(boolean onlyActive) {
        return getAllDeviceRowInfo(System.currentTimeMillis(), onlyActive);
    }

    /**
     * Applies the same filtering to the rows of every identifier together, so override extensions
     * from one group can land ahead of base rows from another.
     */
    public List<NetDeviceRowsDto> getAllDeviceRowInfo(long timeStamp, boolean onlyActive) {
        return filterDeviceRowsList(timeStamp, onlyActive, getAllDeviceRowInfo());
    }

    /**
     * Sorts by override level in ascending order. filterDeviceRowsList then inserts each row at
     * index 0, which reverses them so the highest level comes first: levels 1, 3, 2 sort to 1, 2,
     * 3 and end up as 3, 2, 1 at the front.
     */
    private static final Comparator<NetDeviceRowsDto> OVERRIDES_COMPARATOR = new Comparator<NetDeviceRowsDto>() {
        @Override
        public int compare(NetDeviceRowsDto o1, NetDeviceRowsDto o2) {
            return o1.getOverrideLevel().compareTo(o2.getOverrideLevel());
        }
    };

    /**
     * Builds the ordered view used by getAllDeviceRowInfo and getFirstInterval. Extension rows
     * count only when valid at timeStamp, whatever onlyActive says. Override extensions go first
     * and the other extensions go last.
     */
    private List<NetDeviceRowsDto> filterDeviceRowsList(long timeStamp, boolean onlyActive, List<NetDeviceRowsDto> devRowsList) {
            List<NetDeviceRowsDto> result = new ArrayList<NetDeviceRowsDto>();
            if (devRowsList == null) {
                return result;
            }
            // Iterates over a copy of the given list rather than the list itself.
            List<NetDeviceRowsDto> devRows = new ArrayList<NetDeviceRowsDto>(devRowsList);
            List<NetDeviceRowsDto> extensions = new ArrayList<NetDeviceRowsDto>();
            List<NetDeviceRowsDto> overrides = new ArrayList<NetDeviceRowsDto>();
            for (NetDeviceRowsDto devRowDto : devRows) {
                if (devRowDto.isExtension()) {
                        if (devRowDto.isValid(timeStamp)) {
                                if (devRowDto.isOverride()) {
                                        overrides.add(devRowDto);
                                } else {
                                        extensions.add(devRowDto);
                                }
                        }
                } else if (!onlyActive) {
                        if (devRowDto.isValid(timeStamp)) {
                                result.add(0, devRowDto);
                        } else {
                                result.add(devRowDto);
                        }
                } else if (devRowDto.isValid(timeStamp)) {
                        result.add(devRowDto);
                }
            }

            if (!overrides.isEmpty()) {
                Collections.sort(overrides, OVERRIDES_COMPARATOR);
                // Inserted after the base-row loop, so every override ends up ahead of all base
                // rows.
                for (NetDeviceRowsDto devRowDto : overrides) {
                        result.add(0, devRowDto);
                }
            }
            result.addAll(extensions);
            return result;
    }

    /**
     * Concatenates every group in identifier order with no filtering, into a new list whose
     * changes do not alter the groups.
     */
    public List<NetDeviceRowsDto> getAllDeviceRowInfo() {
        loadDataIntoMap();
        List<NetDeviceRowsDto> allDevRowsList = new ArrayList<NetDeviceRowsDto>();
        for (DTOList<NetDeviceRowsDto, Integer> devRows : deviceRowsMap.values()) {
            allDevRowsList.addAll(devRows);
        }
        return allDevRowsList;
    }

    public String getDefaultNamePrefix() {
        return "network device";
    }

    public DTOSet<NetworkDeviceDto, Integer> getDependantDevices() {
        return this.dependantDevices;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Always returns null here.
     */
    public Object getDeviceParameters(NetDeviceRowsDto deviceRowDto) {
        return null;
    }

    /**
     * With a serviceId, returns the first row of the group for that service, whatever its
     * validity. With null, it picks, among non-extension rows whose interval is current now, the
     * one whose interval begins latest. On equal begins the later row wins because of >=. Returns
     * null for an unknown identifier or no match.
     */
    public NetDeviceRowsDto getDeviceRowInfo(String rowIdentifier, Integer serviceId) {
            loadDataIntoMap();
            DTOList<NetDeviceRowsDto, Integer> devRows = deviceRowsMap.get(rowIdentifier);
            NetDeviceRowsDto currentDevRowDto = null;
            if (devRows != null) {
                TimeInterval lastInterval = null;
                for (NetDeviceRowsDto devRowDto : devRows) {
                    if (serviceId == null) {
                        TimeInterval interval = devRowDto.getCurrentInterval(System.currentTimeMillis());
                        if ((interval != null) && !devRowDto.isExtension()) {
                            // lastInterval is non-null whenever currentDevRowDto is, since both
                            // are set together.
                            if (currentDevRowDto == null || interval.getBegin() >= lastInterval.getBegin()) {
                                currentDevRowDto = devRowDto;
                                lastInterval = interval;
                            }
                        }
                    } else if (devRowDto.getServiceId().equals(serviceId)) {
                        return devRowDto;
                    }
                }
            }
            
            return currentDevRowDto;
    }

    public Set<String> getRowIdentifiers() {
        // Returns the map's live key view without loading pending ids, so after addDeviceRows it
        // still shows the old identifiers. Removing a key through this view removes that group.
        return deviceRowsMap.keySet();
    }

    public DTOList<NetDeviceRowsDto, Integer> getDeviceRowsList() {
        loadDataIntoMap();
        // The combined list is created with only the element class, not owned by this DTO like the
        // groups, and is filled by row ids.
        DTOList<NetDeviceRowsDto, Integer> allDevRowsList = new DTOListImpl<>(NetDeviceRowsDto.class);
        for (DTOList<NetDeviceRowsDto, Integer> devRows : deviceRowsMap.values()) {
            allDevRowsList.addAllId(devRows.getAllId());
        }
        return allDevRowsList;
    }

    public NetworkDeviceTypeRegisterDTO getDeviceType() throws DTOFindException {
        return (NetworkDeviceTypeRegisterDTO) getPropertyValue(DeviceTypeProperty);
    }

    public Integer getDeviceTypeId() {
        return (Integer) getObjectValue(DeviceTypeProperty);
    }

    /**
     * Walks one identifier's rows in filterDeviceRowsList order, so a valid override extension is
     * checked before base rows. With serviceId, it returns the current interval of the first row
     * for that service; with null, that of the first non-extension row. Returns null when no row
     * matches.
     */
    public TimeInterval getFirstInterval(String rowIdentifier, Integer serviceId, boolean onlyActive, long timeStamp) {
        List<NetDeviceRowsDto> devRows = getAllDeviceRowInfo(rowIdentifier, timeStamp, onlyActive);
        for (NetDeviceRowsDto devRowDto : devRows) {
            if (serviceId != null) {
                if (devRowDto.getServiceId().equals(serviceId)) {
                    return devRowDto.getCurrentInterval(timeStamp);
                }
            } else {
                if (!devRowDto.isExtension()) {
                    return devRowDto.getCurrentInterval(timeStamp);
                }
            }
        }
        return null;
    }

    public AddressDTO getLocation() throws DTOFindException {
        return (AddressDTO) getPropertyValue(LOCATION);
    }

    public String getName() {
        return this.name;
    }

    public NetDeviceRowsDto getSelectedConfiguration() {
        // Uses the stored selection. With no service id set, this picks the latest current base
        // row of the selected identifier.
        return getDeviceRowInfo(selectedRowConfiguration, selectedServiceId);
    }

    public List<NetDeviceRowsDto> getValidDeviceRows(long timeStamp, boolean includeFuture) {
        return filterValidDeviceRows(getAllDeviceRowInfo(), timeStamp, includeFuture);
    }

    public List<NetDeviceRowsDto> getValidDeviceRows(String rowIdentifier, long timeStamp, boolean includeFuture) {
        loadDataIntoMap();
        DTOList<NetDeviceRowsDto, Integer> devRows = deviceRowsMap.get(rowIdentifier);
        if (devRows == null) {
            // An unknown identifier gives a new empty list, not null.
            return new ArrayList<NetDeviceRowsDto>();
        }
        return filterValidDeviceRows(devRows, timeStamp, includeFuture);
    }

    public boolean isForInternalUse() {
        return this.forInternalUse;
    }

    public boolean isInfrastructureDevice() {
        return this.infrastructureDevice;
    }

    public boolean isNewDevice() {
        // A device counts as new until it has been given an id.
        return getId() == null;
    }

    public boolean isOwnAddress() {
        return this.ownAddress;
    }
    
	/**
	 * 
	 * @return the device's serial number. 
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

    private void loadDataIntoMap() {
        // Clearing devRowIds before the loop matters: addDeviceRow calls back into this method,
        // and the null check ends that recursion. The map is cleared so the loaded rows fully
        // replace earlier content.
        if (devRowIds != null) {
            DTOList<NetDeviceRowsDto, Integer> deviceRows = new DTOListImpl<NetDeviceRowsDto, Integer>(NetDeviceRowsDto.class);
            deviceRows.addAllId(devRowIds);
            devRowIds = null;
            deviceRowsMap.clear();
            for (NetDeviceRowsDto devRowDto : deviceRows) {
                this.addDeviceRow(devRowDto);
            }
        }
    }

    public void setAddressId(Integer addressId) {
        putObjectValue(LOCATION, addressId);
    }

    public void setDescription(String description) {
        // setModified compares against the old value, so it must run before the field is
        // overwritten; the other setters follow the same order.
        setModified(this.description, description, "description");
        this.description = description;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        putObjectValue(DeviceTypeProperty, deviceTypeId);
    }

    public void setForInternalUse(boolean internalUse) {
        setModified(this.forInternalUse, internalUse, "forInternalUse");
        this.forInternalUse = internalUse;
    }

    public void setInfrastructureDevice(boolean infrastructureDevice) {
        setModified(this.infrastructureDevice, infrastructureDevice, "infrastructureDevice");
        this.infrastructureDevice = infrastructureDevice;
    }

    public void setLocation(AddressDTO location) {
        setProperty(LOCATION, location);
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public void setOwnAddress(boolean ownAddress) {
        setModified(this.ownAddress, ownAddress, "ownAddress");
        this.ownAddress = ownAddress;
    }

	public void setSerialNumber(String serialNumber) {
        setModified(this.serialNumber, serialNumber, "serialNumber");
		this.serialNumber = serialNumber;
	}

    public void setSelectedConfiguration(String rowIdentifier) {
        // Clearing the service id makes getSelectedConfiguration take the latest-current-row path.
        this.selectedRowConfiguration = rowIdentifier;
        this.selectedServiceId = null;
    }

    public void setSelectedConfiguration(String rowIdentifier, Integer serviceId) {
        this.selectedRowConfiguration = rowIdentifier;
        this.selectedServiceId = serviceId;
    }

   
    @Override
	public String toString() {
		// Returns null when no name has been set.
		return name;
	}

	public <T extends NetworkDeviceDto> boolean isSameDevice(T networkDeviceDto) {
        // Two DTOs count as the same device when they have exactly the same runtime class and
        // equal ids. Two devices that both have null ids also match, since Objects.equals treats
        // two nulls as equal.
        return networkDeviceDto != null && networkDeviceDto.getClass() == getClass()
        		&& Objects.equals(getId(), networkDeviceDto.getId());
    }
}
