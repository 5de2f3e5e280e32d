/*
 * Describes a MIB unit: its name, a status string, last-update text, a set of other MIB units
 * recorded as missing, and a set of network device types. When the class is initialised, a static
 * block registers a loader name for it with DTOLoaderFactory. Its setters pass old and new values
 * to setModified before assigning.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.DTOLoaderFactory;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.powerpro.network.client.dto.NetworkDeviceTypeRegisterDTO;

public class MibUnitDto extends IntegerIdDTO {

	static {
		// Runs once when the class is initialised, so the registration is in place before any
		// instance is loaded.
		DTOLoaderFactory.getLoader().registerLoader(MibUnitDto.class, "MibUnitLoaderLocal");
	}
	
    /**
     * Status values the class defines; setStatus takes any string and does not check it against
     * these.
     */
    public static final String STATUS_PRESENTED = "presented";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_DONE = "done";
    public static final String STATUS_MISSING = "missing";

    /**
     * Both sets are created with this unit passed as owner.
     */
    private DTOSet<MibUnitDto, Integer> missingUnits = new DTOSet<MibUnitDto, Integer>(MibUnitDto.class, this);
    private String name;
    private String status;
    private String lastUpdated;
    
    private DTOSet<NetworkDeviceTypeRegisterDTO, Integer> mibUnitDeviceTypes = new DTOSet<NetworkDeviceTypeRegisterDTO, Integer>(NetworkDeviceTypeRegisterDTO.class, this);

    public DTOSet<MibUnitDto, Integer> getMissingUnits() {
		return missingUnits;
	}
    
	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public DTOSet<NetworkDeviceTypeRegisterDTO, Integer> getMibUnitDeviceTypes() {
		return mibUnitDeviceTypes;
	}

	public void setName(String name) {
		setModified(this.name, name);
		this.name = name;
	}

	public void setStatus(String status) {
		setModified(this.status, status);
		this.status = status;
	}

	public void setLastUpdated(String lastUpdated) {
		setModified(this.lastUpdated, lastUpdated);
		this.lastUpdated = lastUpdated;
	}

	@Override
    public String toString() {
        return name;
    }
}
