/*
 * Describes how a device is monitored: process monitoring, a ping type, whether device-specific
 * parameters are monitored, and a timeout for each kind. Each setter passes the current and the
 * new value to setModified from IntegerIdDTO before storing the new one. Because of this order,
 * setModified always sees the value being replaced.
 */
package com.braritro.powerpro.monitoring.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

public class MonitoringDeviceMonitorDTO extends IntegerIdDTO {
    private boolean processMonitoring;
    private Integer pingType;
    private boolean monitorDevSpecParams;
    private long monitorParamsTimeout;
    private long processMonitoringTimeout;

    public Integer getPingType(){
        return pingType;
    }

    public long getMonitorParamsTimeout(){
        return monitorParamsTimeout;
    }

    public boolean isMonitorDevSpecParams(){
        return monitorDevSpecParams;
    }

    public boolean isProcessMonitoring(){
        return processMonitoring;
    }

    public long getProcessMonitoringTimeout(){
        return processMonitoringTimeout;
    }

    /**
     * setModified must run before the assignment; if the two lines were swapped, it would receive
     * the new value twice.
     */
    public void setPingType(Integer pingType){
        setModified(this.pingType, pingType);
        this.pingType = pingType;
    }

    public void setMonitorParamsTimeout(long monitorParamsTimeout){
        setModified(this.monitorParamsTimeout, monitorParamsTimeout);
        this.monitorParamsTimeout = monitorParamsTimeout;
    }

    public void setMonitorDevSpecParams(boolean monitorDevSpecParams){
        setModified(this.monitorDevSpecParams, monitorDevSpecParams);
        this.monitorDevSpecParams = monitorDevSpecParams;
    }

    public void setProcessMonitoring(boolean processMonitoring){
        setModified(this.processMonitoring, processMonitoring);
        this.processMonitoring = processMonitoring;
    }

    public void setProcessMonitoringTimeout(long processMonitoringTimeout){
        setModified(this.processMonitoringTimeout, processMonitoringTimeout);
        this.processMonitoringTimeout = processMonitoringTimeout;
    }

    /**
     * Only three fields follow the base class text, with no separators between them; neither
     * timeout appears.
     */
    public String toString() {
        StringBuffer returnStringBuffer = new StringBuffer(96);
        returnStringBuffer.append("[");
        returnStringBuffer.append(super.toString()).append(",");
        returnStringBuffer.append("processMonitoring:").append(processMonitoring);
        returnStringBuffer.append("pingType:").append(pingType);
        returnStringBuffer.append("monitorDevSpecParams:").append(monitorDevSpecParams);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }

}
