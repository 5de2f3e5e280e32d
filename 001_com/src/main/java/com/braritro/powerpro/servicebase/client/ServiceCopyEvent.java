/*
 * Pairs the id of a service that was copied with the DTO of its new copy; the constructor sets
 * both public fields.
 */
package com.braritro.powerpro.servicebase.client;

import com.braritro.powerpro.servicebase.client.dto.BaseServiceDTO;

import java.io.Serializable;

public class ServiceCopyEvent implements Serializable {

    public Integer origianlServiceId;
    public BaseServiceDTO newService;

    public ServiceCopyEvent(Integer origianlService, BaseServiceDTO newService) {
        this.origianlServiceId = origianlService;
        this.newService = newService;
    }
}
