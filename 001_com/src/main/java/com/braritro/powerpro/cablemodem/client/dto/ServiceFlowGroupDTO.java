package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.powerpro.servicebase.client.dto.BaseServiceDTO;

/**
 * Represents the group of service flows and services attached to the Flow Group.
 *
 */

@ServerLoader
        ("ServiceFlowGroupLoaderLocal")
public class ServiceFlowGroupDTO extends HistoryDTO {
    /**
     * The name of the flow group
     */
    private String flowGroupName;
    /**
     * Whether the service is active
     */
    private boolean activeService;
    /**
     * The Set of the service flows of the flow group
     */
    private DTOSet<ServiceFlowDTO, Integer> serviceFlows = new DTOSet<ServiceFlowDTO, Integer>(ServiceFlowDTO.class, this);
    /**
     * The services attached to the flow group
     */
    private DTOSet<BaseServiceDTO, Integer> flowGroupServices = new DTOSet<BaseServiceDTO, Integer>(BaseServiceDTO.class, this);

    public ServiceFlowGroupDTO() {
    }

    public String getFlowGroupName() {
        return flowGroupName;
    }

    // Returns the live set rather than a copy, so callers change the group's flows directly.
    public DTOSet<ServiceFlowDTO, Integer> getServiceFlows() {
        return serviceFlows;
    }

    // Returns the live set, so edits made through it belong to this group.
    public DTOSet<BaseServiceDTO, Integer> getFlowGroupServices() {
        return flowGroupServices;
    }

    public boolean isActiveService() {
        return activeService;
    }

    public void setFlowGroupName(String flowGroupName) {
        setModified(this.flowGroupName, flowGroupName);
        this.flowGroupName = flowGroupName;
    }

    public void setActiveService(boolean activeService) {
        setModified(this.activeService, activeService);
        this.activeService = activeService;
    }
}
