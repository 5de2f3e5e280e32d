/*
 * Holds per-device monitoring parameters as a serializable value object: an id, a timeout, a
 * process-monitoring flag, a device id and an OID string. equals and hashCode both use all five
 * fields, so two instances with the same values behave as one key in hash-based maps and sets.
 */
package com.braritro.powerpro.monitoring.client.dto;

import java.io.Serializable;

public class MonitoringDevMonitorParamsDTO implements Serializable {
    private Integer id;
    private long timeout;
    /**
     * Boxed so it can stay null until set; isProcessMonitoring reads null as false, and
     * setProcessMonitoring always stores a non-null value.
     */
    private Boolean processMonitoring;
    private Integer deviceid;
    private String oid;

    public long getTimeout(){
        return timeout;
    }

    public void setTimeout(long timeout){
        this.timeout = timeout;
    }

    public boolean isProcessMonitoring(){
        return (processMonitoring != null) ? processMonitoring.booleanValue() : false;
    }

    public void setProcessMonitoring(boolean processMonitoring){
        this.processMonitoring = new Boolean(processMonitoring);
    }

    public Integer getDeviceid(){
        return deviceid;
    }

    public void setDeviceid(Integer deviceid){
        this.deviceid = deviceid;
    }

    public String getOid(){
        return oid;
    }

    public Integer getId(){
        return id;
    }

    public void setOid(String oid){
        this.oid = oid;
    }

    public void setId(Integer id){
        this.id = id;
    }

    /**
     * A null field matches only a null field, and timeout is compared as a primitive; the
     * instanceof test also accepts subclasses.
     */
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if(!(obj instanceof MonitoringDevMonitorParamsDTO))
            return false;
        MonitoringDevMonitorParamsDTO that = (MonitoringDevMonitorParamsDTO)obj;
        if(that.id == null ? id != null : !that.id.equals(id))
            return false;
        if(that.timeout != timeout)
            return false;
        if(that.processMonitoring == null ? processMonitoring != null : !that.processMonitoring.equals(processMonitoring))
            return false;
        if(that.deviceid == null ? deviceid != null :!that.deviceid.equals(deviceid))
            return false;
        if(that.oid == null ? oid != null :!that.oid.equals(oid))
            return false;
        return true;
    }

    public int hashCode() {
        int result = 17;
        result = 37 * result + (id != null ? id.intValue() : 0);
        // The cast keeps only the low 32 bits, so timeouts 1 and 4294967297 add the same term;
        // equal objects still get equal hashes.
        result = 37 * result + (int)timeout;
        result = 37 * result + (processMonitoring != null ? processMonitoring.hashCode() : 0);
        result = 37 * result + (deviceid != null ? deviceid.hashCode() : 0);
        result = 37 * result + (oid != null ? oid.hashCode() : 0);
        return result;
    }
    /**
     * Labels follow each other with no separator, so id 1, timeout 500, flag true and no device or
     * oid print as [id:1timeout:500processMonitoring:truedeviceid:nulloid:null].
     */
    public String toString() {
        StringBuffer returnStringBuffer = new StringBuffer(128);
        returnStringBuffer.append("[");
        returnStringBuffer.append("id:").append(id);
        returnStringBuffer.append("timeout:").append(timeout);
        returnStringBuffer.append("processMonitoring:").append(processMonitoring);
        returnStringBuffer.append("deviceid:").append(deviceid);
        returnStringBuffer.append("oid:").append(oid);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }

}
