/*
 * Holds one device's OID settings as a persistence entity keyed by device id plus OID. primaryKey
 * builds that pair and updateFields overwrites this instance with another's values, while Lombok's
 * @Data supplies the accessors both rely on.
 */
package com.braritro.powerpro.monitorserver.dto;

import com.braritro.powerpro.agent.persistence.Entity;

import lombok.Data;

@Data
public class DeviceOidParametersDTO implements Entity<DeviceOidParametersDTO, DeviceOidParametersPK> {

    private Integer deviceid;
    private String ipAddress;
    private String oid;
    private long timeout;
    private boolean processMonitoring;
    private Integer queueId;

    @Override
    public DeviceOidParametersPK primaryKey() {
        // Only deviceid and oid form the key, so two records differing just in ipAddress, timeout
        // or queueId share one key.
        return new DeviceOidParametersPK(getDeviceid(), getOid());
    }

    @Override
    public void updateFields(DeviceOidParametersDTO entity) {
        // Key fields are copied too, so after this call primaryKey reflects the source entity's
        // device and OID.
        setDeviceid(entity.getDeviceid());
        setIpAddress(entity.getIpAddress());
        setOid(entity.getOid());
        setProcessMonitoring(entity.isProcessMonitoring());
        setQueueId(entity.getQueueId());
        setTimeout(entity.getTimeout());
    }
}
