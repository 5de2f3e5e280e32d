/*
 * Holds one dependency of a service on another service: a group number, a bit set of flags, and
 * the target service kept as a property that stores its id and loads the full ServiceDTO on
 * request. Flags combine by OR, so adding address and multiple gives 12, and both tests then
 * return true.
 */
package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.framework.client.base.BaseDTO;
import com.braritro.framework.client.exception.DTOFindException;

public class ServiceDependencyDTO extends BaseDTO {

	/**
	 * Dependency flag for an address dependency.
	 */
	public static final int ADDRESS_DEPENDENCY = 4;
	/**
	 * Dependancy flag for a multiple dependency.
	 */
	public static final int MULTIPLE_DEPENDENCY = 8;

	/**
	 * The flag collected from all dependeny flags
	 */
	private int flags = 0;

	private Integer groupNumber;

	/**
	 * Property used when a dependency to a service is stored.
	 */
	private static final String ServiceProperty = "ServiceProperty";

	public ServiceDependencyDTO() {
		// Registering the property lets setServiceId store only the id, while getService later
		// loads the ServiceDTO from it and may throw DTOFindException.
		registerProperty(ServiceDTO.class, ServiceProperty, false);
	}

	public int getFlags() {
		return flags;
	}

	public boolean isAddressDependency() {
		return (flags & ADDRESS_DEPENDENCY) != 0;
	}

	public boolean isMultipleDependency() {
		return (flags & MULTIPLE_DEPENDENCY) != 0;
	}

	/**
	 * Adds bits to the ones already set instead of replacing them; clearFlag(4) on 12 leaves 8.
	 */
	public void setFlag(int flag) {
		this.flags |= flag;
	}

	public void clearFlag(int flag) {
		this.flags &= ~flag;
	}

	public Integer getServiceId() {
		return (Integer) getObjectValue(ServiceProperty);
	}

	public void setGroupNumber(Integer groupNumber) {
		setModified(this.groupNumber, groupNumber, "groupNumber");
		this.groupNumber = groupNumber;
	}

	public void setServiceId(Integer serviceId) {
		putObjectValue(ServiceProperty, serviceId);
	}

	public Integer getGroupNumber() {
		return groupNumber;
	}

	public ServiceDTO getService() throws DTOFindException {
		return (ServiceDTO) getPropertyValue(ServiceProperty);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests on the service id alone, so group number and flags are ignored; two null
		// ids count as equal.
		if (obj instanceof ServiceDependencyDTO) {
			ServiceDependencyDTO depObj = (ServiceDependencyDTO) obj;
			if (depObj.getServiceId() == null ? getServiceId() == null : depObj.getServiceId().equals(getServiceId())) {
				return true;
			}
		}
		return false;
	}

}
