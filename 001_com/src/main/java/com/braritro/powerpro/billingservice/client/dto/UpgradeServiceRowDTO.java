package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.framework.client.TimeInterval;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;

/**
 * Object holding information about the link between a service which has been
 * already used for some other contract row and a contract row which needs to
 * have dependency to service of given period.
 */
public class UpgradeServiceRowDTO extends HistoryDTO {

	private Long beginTime;
	private Long endTime;
	private Integer upgradeTaskOperId;
	private boolean override;

	private static final String ServiceProperty = "ServiceProperty";

	private static final String RowProperty = "RowProperty";
	private static final String UpgradeRowProperty = "UpgradeRowProperty";

	public UpgradeServiceRowDTO() {
		registerProperty(ServiceDTO.class, ServiceProperty, false);
		// RowProperty and UpgradeRowProperty both refer to contract rows: the first is the row to
		// update, the second the reference row used to create child rows.
		registerProperty(ContractRowDTO.class, RowProperty, false);
		registerProperty(ContractRowDTO.class, UpgradeRowProperty, false);
	}

	/**
	 * Get service which is upgrading existing contract rows.
	 * 
	 * @return service which is upgrading existing contract rows
	 */
	public ServiceDTO getService() throws DTOFindException {
		return (ServiceDTO) getPropertyValue(ServiceProperty);
	}

	/**
	 * Returns contract row which will be updated
	 * 
	 * @return contract row which will be updated
	 */
	public ContractRowDTO getContractRow() throws DTOFindException {
		return (ContractRowDTO) getPropertyValue(RowProperty);
	}

	/**
	 * Get contract row taken as an reference to create child rows.
	 * 
	 * @return contract row taken as an reference to create child rows
	 */
	public ContractRowDTO getUpgradeRow() throws DTOFindException {
		return (ContractRowDTO) getPropertyValue(UpgradeRowProperty);
	}

	public Long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Long beginTime) {
		setModified(this.beginTime, beginTime, "beginTime");
		this.beginTime = beginTime;
	}

	/**
	 * Return time interval for this act; missing bounds are open ended.
	 * 
	 * @return time interval for this act
	 */
	public TimeInterval getInterval() {
		// A missing begin or end time becomes Long.MIN_VALUE or Long.MAX_VALUE, so a row with
		// neither set covers all time.
		return new TimeInterval(beginTime != null ? beginTime : Long.MIN_VALUE, endTime != null ? endTime : Long.MAX_VALUE);
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		setModified(this.endTime, endTime, "endTime");
		this.endTime = endTime;
	}

	/**
	 * These id accessors read the stored id without loading the row, unlike getContractRow and
	 * getUpgradeRow, which may throw DTOFindException.
	 */
	public Integer getRowId() {
		return (Integer) getObjectValue(RowProperty);
	}

	public void setRowId(Integer rowId) {
		putObjectValue(RowProperty, rowId);
	}

	public Integer getServiceId() {
		return (Integer) getObjectValue(ServiceProperty);
	}

	/**
	 * Returns id of the contract row taken as a reference to create child rows
	 * 
	 * @return id of the reference contract row
	 */
	public Integer getUpgradeRowId() {
		return (Integer) getObjectValue(UpgradeRowProperty);
	}

	/**
	 * Returns id of the upgrade task operation.
	 * 
	 * @return id of the upgrade task operation
	 */
	public Integer getUpgradeTaskOperId() {
		return upgradeTaskOperId;
	}

	/**
	 * For options indicates that existing service should be overwritten.
	 * 
	 * @return true if already existing operation should be use if found
	 */
	public boolean isOverride() {
		return override;
	}

	/**
	 * Ids go through putObjectValue rather than setModified, so any change tracking for them is
	 * left to the base class.
	 */
	public void setServiceId(Integer serviceId) {
		putObjectValue(ServiceProperty, serviceId);
	}

	public void setUpgradeRowId(Integer upgradeRowId) {
		putObjectValue(UpgradeRowProperty, upgradeRowId);
	}

	public void setUpgradeTaskOperId(Integer upgradeTaskOperId) {
		setModified(this.upgradeTaskOperId, upgradeTaskOperId, "upgradeTaskOperId");
		this.upgradeTaskOperId = upgradeTaskOperId;
	}

	public void setOverride(boolean override) {
		setModified(this.override, override, "override");
		this.override = override;
	}

	@Override
	public String toString() {
		// Begin and end times print without separators between labels, and a null bound prints as
		// "null".
		return "[" + super.toString() + "beginTime:" + beginTime + "endTime:" + endTime + "]";
	}
}
