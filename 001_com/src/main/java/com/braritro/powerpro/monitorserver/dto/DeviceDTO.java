/*
 * Carries one device row's monitoring settings as a persistence entity. Lombok's @Data supplies
 * the accessors, equals, hashCode and toString. updateFields lets an existing instance take on
 * another's values, and primaryKey exposes the id.
 */
package com.braritro.powerpro.monitorserver.dto;

import com.braritro.powerpro.agent.persistence.Entity;

import lombok.Data;

@Data
public class DeviceDTO implements Entity<DeviceDTO, Integer> {
    private Integer id;
    private String deviceType;
    private Long ipAddress;
    private Integer configId;

    private long monitoringTimeout;
    private boolean processMonitoring;
    private Integer pingType;
    private Integer serviceId;
    private String mac;
    private String rowIdentifier;

    private Long validFrom, validTo;

    private long monitorParamsTimeout;
    private boolean monitorDevSpecParams;

    private int monitorIteration;

    @Override
    public void updateFields(DeviceDTO entity) {
        setConfigId(entity.getConfigId());
        setDeviceType(entity.getDeviceType());
        setId(entity.getId());
        setIpAddress(entity.getIpAddress());
        setMac(entity.getMac());
        setMonitorDevSpecParams(entity.isMonitorDevSpecParams());
        setMonitoringTimeout(entity.getMonitoringTimeout());
        setMonitorIteration(entity.getMonitorIteration());
        setProcessMonitoring(entity.isProcessMonitoring());
        setPingType(entity.getPingType());
        setServiceId(entity.getServiceId());
        setRowIdentifier(entity.getRowIdentifier());
        setValidFrom(entity.getValidFrom());
        setValidTo(entity.getValidTo());
        setMonitorParamsTimeout(entity.getMonitorParamsTimeout());
    }

    @Override
    public Integer primaryKey() {
        return getId();
    }
}
