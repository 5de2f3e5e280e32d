/*
 * Describes a task: a type code, name, description, UI flags, a list of task operations and a
 * linked service held as a registered property under SERVICE. Setters for scalar fields record
 * changes through setModified before assigning; the service is handled only by id through the
 * property accessors.
 */
package com.braritro.powerpro.servicebase.client.dto;

import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;

import java.util.ArrayList;
import java.util.List;

public class TaskDTO extends HistoryDTO {

    private int taskType;
    private String name;
    private String description;
    private List<TaskOperationDTO> taskOperations = new ArrayList<>();
    private boolean uiTask;
    private boolean uiTaskForAll;

    public static final String SERVICE = "service";

    /**
     * Both constructors register the SERVICE property with the BaseServiceDTO type, so getService
     * can resolve the stored id.
     */
    public TaskDTO() {
        registerProperty(BaseServiceDTO.class, SERVICE, false);
    }

    public TaskDTO(int taskType, String taskName) {
        registerProperty(BaseServiceDTO.class, SERVICE, false);
        // Assigns type and name directly, so values given here do not pass through setModified.
        this.taskType = taskType;
        this.name = taskName;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        setModified(this.description, description, "description");
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskOperations(ArrayList<TaskOperationDTO> ops) {
        // Records a change under "operations" without old and new values, then keeps the caller's
        // list object itself, not a copy.
        setModified("operations");
        taskOperations = ops;
    }

    public void setTaskType(int taskType) {
        setModified(this.taskType, taskType, "taskType");
        this.taskType = taskType;
    }

    public BaseServiceDTO getService() throws DTOFindException {
        // Resolves the stored service id to a BaseServiceDTO and passes on DTOFindException when
        // that lookup fails.
        return (BaseServiceDTO) getPropertyValue(SERVICE);
    }

    public void setServiceId(Integer serviceId) {
        putObjectValue(SERVICE, serviceId);
    }

    public Integer getServiceId() {
        return (Integer) getObjectValue(SERVICE);
    }

    public void setUiTask(boolean uiTask) {
        setModified(this.uiTask, uiTask, "uiTask");
        this.uiTask = uiTask;
    }

    public void setUiTaskForAll(boolean uiTaskForAll) {
        setModified(this.uiTaskForAll, uiTaskForAll, "uiTaskForAll");
        this.uiTaskForAll = uiTaskForAll;
    }

    /**
     * Returns the live list, so adding or removing entries through it changes this DTO without any
     * setModified call.
     */
    public List<TaskOperationDTO> getTaskOperations() {
        return taskOperations;
    }

    public boolean isUiTask() {
        return uiTask;
    }

    public boolean isUiTaskForAll() {
        return uiTaskForAll;
    }

    public String toString() {
        return name;
    }
}
