/*
 * Holds one operation entry of a task: task and service ids, the ServiceOperationDTO it refers to,
 * a level, free-form metadata, name and description. Most setters pass old and new values to
 * setModified before assigning.
 */
package com.braritro.powerpro.servicebase.client.dto;

import com.braritro.framework.client.history.HistoryDTO;

public class TaskOperationDTO extends HistoryDTO {
    private Integer taskId;
    private Integer serviceId;
    private ServiceOperationDTO operationDTO;
    private int operationLevel;
    private Object metadata;
    private String name;
    private String description;

    /**
     * Same text as the property name setOperationLevel passes to setModified.
     */
    public static final String OPERATION_LEVEL = "operationLevel";

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        setModified(this.description, description, "description");
        this.description = description;
    }

    public void setOperationLevel(int operationLevel) {
        setModified(this.operationLevel, operationLevel, "operationLevel");
        this.operationLevel = operationLevel;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public void setTaskId(Integer taskId) {
        setModified(this.taskId, taskId, "taskId");
        this.taskId = taskId;
    }

    public void setOperationDTO(ServiceOperationDTO operationDTO) {
        // Stores the given operation DTO object itself, so later changes to it show through this
        // entry.
        setModified(this.operationDTO, operationDTO, "operationDTO");
        this.operationDTO = operationDTO;
    }

    public void setMetadata(Object metadata) {
        setModified(this.metadata, metadata, "metadata");
        this.metadata = metadata;
    }

    /**
     * Assigns without setModified, unlike the other setters, so a service id change is not passed
     * to change tracking.
     */
    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public String getName() {
        return name;
    }

    public int getOperationLevel() {
        return operationLevel;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public ServiceOperationDTO getOperationDTO() {
        return operationDTO;
    }

    public Object getMetadata() {
        return metadata;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    /**
     * Returns the name field, null until setName is called.
     */
    public String toString() {
        return name;
    }
}
