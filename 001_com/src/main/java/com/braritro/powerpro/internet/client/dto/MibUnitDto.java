/*
 * Describes a MIB unit loaded through the named server loader: its name, status, last-updated
 * text, the units it lists as missing and the device types tied to it. Setters pass the old value,
 * the new value and the property name to setModified before assigning. Both sets are created with
 * this DTO as owner.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.powerpro.network.client.dto.NetworkDeviceTypeRegisterDTO;

@ServerLoader("MibUnitLoaderLocal")
public class MibUnitDto extends IntegerIdDTO {
    private DTOSet<MibUnitDto, Integer> missingUnits = new DTOSet<MibUnitDto, Integer>(MibUnitDto.class, this);
    private String name;
    private MibUnitStatus status;
    private String lastUpdated;
    private DTOSet<NetworkDeviceTypeRegisterDTO, Integer> mibUnitDeviceTypes = new DTOSet<NetworkDeviceTypeRegisterDTO, Integer>(NetworkDeviceTypeRegisterDTO.class, this);

    /**
     * Returns the live set, so callers add missing units to it directly.
     */
    public DTOSet<MibUnitDto, Integer> getMissingUnits() {
        return missingUnits;
    }

    public String getName() {
        return name;
    }

    public MibUnitStatus getStatus() {
        return status;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public DTOSet<NetworkDeviceTypeRegisterDTO, Integer> getMibUnitDeviceTypes() {
        return mibUnitDeviceTypes;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public void setStatus(MibUnitStatus status) {
        setModified(this.status, status, "status");
        this.status = status;
    }

    public void setLastUpdated(String lastUpdated) {
        setModified(this.lastUpdated, lastUpdated, "lastUpdated");
        this.lastUpdated = lastUpdated;
    }

    @Override
    public String toString() {
        // Returns the name as is, which is null until setName is called.
        return name;
    }
}
