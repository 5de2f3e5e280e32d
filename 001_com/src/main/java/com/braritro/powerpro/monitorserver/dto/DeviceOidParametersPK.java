package com.braritro.powerpro.monitorserver.dto;

import java.io.Serializable;

import lombok.Value;

/**
 * Primary key of DeviceOidParametersDTO: the device and the OID it monitors.
 */
@Value
public class DeviceOidParametersPK implements Serializable {
    private Integer deviceid;
    private String oid;
}
