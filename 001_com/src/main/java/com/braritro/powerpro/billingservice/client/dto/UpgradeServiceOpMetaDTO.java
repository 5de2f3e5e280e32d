package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.servicebase.client.dto.TaskOperationDTO;

/**
 * Upgrade service operation meta dto. This object holds information if upgraded
 * service should be use to upgrade already existing operation.
 */
public class UpgradeServiceOpMetaDTO extends IntegerIdDTO {

	/**
	 * Included in toString, unlike the other fields.
	 */
	private Integer timePeriod;

	private boolean override;

	/**
	 * Flag controlling service upgrade for rows depending from given service.
	 */
	private boolean upgradeChildRows;

	/**
	 * The service and operation are stored only by id; getService and getTaskOperation resolve the
	 * id into a DTO through getPropertyValue, which may throw DTOFindException.
	 */
	private static final String ServiceProperty = "ServiceProperty";

	private static final String OperationProperty = "OperationProperty";

	public UpgradeServiceOpMetaDTO() {
		registerProperty(ServiceDTO.class, ServiceProperty, false);
		registerProperty(TaskOperationDTO.class, OperationProperty, false);
	}

	/**
	 * Get upgraded operation id.
	 * 
	 * @return upgraded operation id
	 */
	public Integer getOperationId() {
		return (Integer) getObjectValue(OperationProperty);
	}

	public void setOperationId(Integer operationId) {
		putObjectValue(OperationProperty, operationId);
	}

	/**
	 * Get id of upgraded service
	 * 
	 * @return id of upgraded service
	 */
	public Integer getServiceId() {
		return (Integer) getObjectValue(ServiceProperty);
	}

	public void setServiceId(Integer serviceId) {
		putObjectValue(ServiceProperty, serviceId);
	}

	public Integer getTimePeriod() {
		return timePeriod;
	}

	/**
	 * Option holding information if service creation should be done for already
	 * existing operations.
	 * 
	 * @return true if already existing operation should be use if found
	 */
	public boolean isOverride() {
		return override;
	}

	/**
	 * Flag controlling service upgrade for rows depending from given service.
	 */
	public boolean isUpgradeChildRows() {
		return upgradeChildRows;
	}

	public void setTimePeriod(Integer timePeriod) {
		// The two-argument setModified is used here, unlike the named-property form used in the
		// other DTOs.
		setModified(this.timePeriod, timePeriod);
		this.timePeriod = timePeriod;
	}

	public void setOverride(boolean override) {
		// Record the change before assigning, so setModified compares the old value with the new
		// one.
		setModified(this.override, override);
		this.override = override;
	}

	public void setUpgradeChildRows(boolean upgradeChildRows) {
		setModified(this.upgradeChildRows, upgradeChildRows);
		this.upgradeChildRows = upgradeChildRows;
	}

	/**
	 * Get task operation which is upgraded.
	 * 
	 * @return task operation which is upgraded
	 */
	public TaskOperationDTO getTaskOperation() throws DTOFindException {
		return (TaskOperationDTO) getPropertyValue(OperationProperty);
	}

	/**
	 * Get service which will be used to upgrade service
	 * 
	 * @return service which will be used to upgrade service
	 */
	public ServiceDTO getService() throws DTOFindException {
		return (ServiceDTO) getPropertyValue(ServiceProperty);
	}

	@Override
	public String toString() {
		StringBuffer returnStringBuffer = new StringBuffer(128);
		returnStringBuffer.append("[");
		returnStringBuffer.append("timePeriod:").append(timePeriod);
		returnStringBuffer.append("]");
		return returnStringBuffer.toString();
	}

}
