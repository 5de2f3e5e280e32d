/*
 * Carries two flags for a network device service: whether it is a base service, and whether it
 * applies to all base services.
 */
package com.braritro.powerpro.network.client.dto;

import com.braritro.framework.client.base.BaseDTO;

public class NetworkDeviceServiceMeta extends BaseDTO {

    /**
     * These setters assign directly, without the setModified tracking that the other DTOs use.
     */
    private boolean baseService;
    private boolean applyToAllBaseServices;

    public boolean isApplyToAllBaseServices() {
        return applyToAllBaseServices;
    }

    public void setApplyToAllBaseServices(boolean applyToAllBaseServices) {
        this.applyToAllBaseServices = applyToAllBaseServices;
    }

    public boolean isBaseService() {
        return baseService;
    }

    public void setBaseService(boolean baseService) {
        this.baseService = baseService;
    }

}
