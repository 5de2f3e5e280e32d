/*
 * Holds one trap received from a device: the device id and name, a trap type, a timestamp, a
 * generic-trap flag and a collection of OID parameters. Unlike MonitoringDeviceMonitorDTO, its
 * setters store values directly without calling setModified.
 */
package com.braritro.powerpro.monitoring.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

import java.util.Collection;

public class MonitoringDeviceTrapsDTO extends IntegerIdDTO {
    private Integer deviceid;
    private String trapType;
    private Long trapTimestamp;
    private String deviceName;
    private boolean genericTrap;
    private Collection oidParameters;

    public Integer getDeviceid(){
        return deviceid;
    }

    public void setDeviceid(Integer deviceid){
        this.deviceid = deviceid;
    }

    public String getTrapType(){
        return trapType;
    }

    public void setTrapType(String trapType){
        this.trapType = trapType;
    }

    public Long getTrapTimestamp(){
        return trapTimestamp;
    }

    public void setTrapTimestamp(Long trapTimestamp){
        this.trapTimestamp = trapTimestamp;
    }

    public void setDeviceName(String deviceName){
        this.deviceName = deviceName;
    }

    public void setGenericTrap(boolean genericTrap){
        this.genericTrap = genericTrap;
    }

    /**
     * Keeps the caller's collection reference, so later changes to that collection show through
     * getOidParameters.
     */
    public void setOidParameters(Collection oidParameters){
        this.oidParameters = oidParameters;
    }

    public String getDeviceName(){
        return deviceName;
    }

    public boolean isGenericTrap(){
        return genericTrap;
    }

    public Collection getOidParameters(){
        return oidParameters;
    }

    /**
     * Prints only timestamp and device name, such as "1200, router1"; a null field prints as
     * "null".
     */
    public String toString(){
        StringBuffer returnStringBuffer = new StringBuffer(128);
        returnStringBuffer.append(trapTimestamp).append(", ");
        returnStringBuffer.append(deviceName);
        return returnStringBuffer.toString();
    }
}
