/*
 * Carries the configuration of one queued operation for a row and a service. The row and service
 * ids are fixed by the constructor, while task ids, naming fields and two untyped data objects are
 * set afterwards. None of the setters calls setModified.
 */
package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.framework.client.base.BaseDTO;

public class OperationConfigurationDTO extends BaseDTO {
	private Integer operationQueueId;
	private Integer taskId;
	private Object taskMetaData;
	private Object currentConfigData;
	private String jndiName;
	private String name;
	private String description;
	private Integer rowId;
	private Integer serviceId;
	public OperationConfigurationDTO(Integer rowId ,Integer serviceId) {
		this.rowId = rowId;
		this.serviceId = serviceId;
	}
	
	/**
	 * The unchecked cast takes effect at the caller's assignment, so reading the data as the wrong
	 * type throws ClassCastException there, not here; a null field returns null for any T.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getCurrentConfigData(){
		return (T)currentConfigData;
	}
	public void setCurrentConfigData(Object currentConfigData){
		this.currentConfigData=currentConfigData;
	}

	public void setTaskMetaData(Object taskMetaData){
		this.taskMetaData=taskMetaData;
	}
	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}

	public void setOperationQueueId(Integer operationQueueId) {
		this.operationQueueId = operationQueueId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getJndiName() {
		return jndiName;
	}

	public String getName() {
		return name;
	}

	public Integer getOperationQueueId() {
		return operationQueueId;
	}

	public Integer getTaskId() {
		return taskId;
	}

	/**
	 * The task metadata follows the same caller-side cast rule as getCurrentConfigData.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getTaskMetaData() {
		return (T)taskMetaData;
	}
	
	public Integer getServiceId() {
		return serviceId;
	}
	
	public Integer getRowId() {
		return rowId;
	}

}
