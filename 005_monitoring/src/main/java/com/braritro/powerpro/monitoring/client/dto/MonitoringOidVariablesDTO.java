/*
 * Holds one OID reading for a device: a numeric, character or object value, a timestamp, an OID
 * type and a monitor iteration. The OID is kept either as an integer id, resolved through the
 * InetMibObject property registered in the constructor, or as a plain string. getOidStr prefers
 * the id: when oid is set it looks up the MIB object's string, and otherwise it returns oidStr.
 */
package com.braritro.powerpro.monitoring.client.dto;

import com.braritro.framework.client.base.BaseDTO;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.internet.client.dto.InetMibobjecttreeDTO;

public class MonitoringOidVariablesDTO extends BaseDTO {
    private final static String INET_MIB_OBJECT = "InetMibObject";
    private Integer deviceid;
    private Integer oid;
    private String oidStr;
    private Long numValue;
    private String charValue;
    private Object objValue;
    private Long oidTimestamp;
    private String deviceName;
    private Integer oidType;
    private Integer monitorIteration;

    /**
     * The property must be registered before getMibObject runs, because that lookup reads it by
     * name with oid as the key.
     */
    public MonitoringOidVariablesDTO() {
        registerProperty(InetMibobjecttreeDTO.class, INET_MIB_OBJECT, false);
    }

    private InetMibobjecttreeDTO getMibObject() throws DTOFindException {
        return (InetMibobjecttreeDTO) getPropertyValue(INET_MIB_OBJECT, oid);
    }

    public Integer getDeviceid(){
        return deviceid;
    }

    public void setDeviceid(Integer deviceid){
        this.deviceid = deviceid;
    }

    public Integer getOid(){
        return oid;
    }

    /**
     * Leaves oidStr in place, but getOidStr ignores that string for as long as oid is non-null.
     */
    public void setOid(Integer oid){
        this.oid = oid;
    }

    public Long getOidTimestamp(){
        return oidTimestamp;
    }

    public void setOidTimestamp(Long oidTimeStamp){
        this.oidTimestamp = oidTimeStamp;
    }

    public String getDeviceName(){
        return deviceName;
    }

    public Object getObjValue(){
        return objValue;
    }

    public String getCharValue(){
        return charValue;
    }

    public Long getNumValue(){
        return numValue;
    }

    public Integer getMonitorIteration(){
        return monitorIteration;
    }

    public String getOidStr() throws DTOFindException {
        // When oid is set, the lookup can throw DTOFindException; when oid is null, no lookup
        // happens.
        return this.oid != null ? this.getMibObject().getOidstr() : oidStr;   
    }

    public Integer getOidType(){
        return oidType;
    }

    public void setDeviceName(String deviceName){
        this.deviceName = deviceName;
    }

    public void setObjValue(Object objValue){
        this.objValue = objValue;
    }

    public void setCharValue(String charValue){
        this.charValue = charValue;
    }

    public void setNumValue(Long numValue){
        this.numValue = numValue;
    }

    public void setMonitorIteration(Integer monitorIteration){
        this.monitorIteration = monitorIteration;
    }

    /**
     * Clears oid so the string takes precedence in getOidStr; a later setOid call gives the id
     * precedence again.
     */
    public void setOidStr(String oidStr){
        this.oid = null;
        this.oidStr = oidStr;
    }

    public void setOidType(Integer oidType){
        this.oidType = oidType;
    }

    /**
     * Prints the stored oidStr field rather than calling getOidStr, so a reading with only an id
     * shows oidStr:null and triggers no lookup.
     */
    public String toString(){
        StringBuffer returnStringBuffer = new StringBuffer(128);
        returnStringBuffer.append("[");
        returnStringBuffer.append(super.toString()).append(",");
        returnStringBuffer.append("deviceid:").append(deviceid);
        returnStringBuffer.append("oidStr:").append(oidStr);
        returnStringBuffer.append("deviceName:").append(deviceName);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }
}
