/*
 * Holds a named SNMP configuration: version, read and write community strings, UDP port, timeout,
 * retry count, the security settings (user name, authentication and privacy protocols with their
 * passwords, context id and name) and a custom flag. Two sets of device-type registrations,
 * devTypes and defaultForTypes, are handed out directly by their getters, so callers change them
 * in place. Each setter passes the old and new value to setModified before assigning. toString
 * returns only the configuration name, and the static block registers this class's loader name.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.DTOLoaderFactory;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.powerpro.network.client.dto.NetworkDeviceTypeRegisterDTO;

public class InetSnmpConfigDTO extends IntegerIdDTO {

    private String snmpVersion;
    private String read_comunity;   /* read community   */
    private String write_comunity;  /* write community   */
    private Integer udp_port;
    /**
     * A primitive, so it defaults to 0 and is never null. setTimeout boxes both values with
     * Long.valueOf for setModified.
     */
    private long timeout;

    private Integer retries;        /* number of retries   */
    private String authProtocol;
    private String authPassword;
    private String privProtocol;
    private String privPassword;     /* password for privacy algorithm */
    private String contextid;
    private String contextname;
    private String securityUserName;
    private String configName;
    /**
     * Both sets hold NetworkDeviceTypeRegisterDTO entries with Integer keys, and neither is
     * replaced by any setter in this class.
     */
    private DTOSet<NetworkDeviceTypeRegisterDTO, Integer> devTypes = new DTOSet<NetworkDeviceTypeRegisterDTO, Integer>(NetworkDeviceTypeRegisterDTO.class);
    private DTOSet<NetworkDeviceTypeRegisterDTO, Integer> defaultForTypes = new DTOSet<NetworkDeviceTypeRegisterDTO, Integer>(NetworkDeviceTypeRegisterDTO.class);
    private boolean custom;

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.setModified(this.configName, configName);
        this.configName = configName;
    }

    /**
     * Accessor names drop the underscore in the field name, so the read community is exposed as
     * getReadcomunity and setReadcomunity.
     */
    public String getReadcomunity() {
        return read_comunity;
    }

    public void setReadcomunity(final String aReadcomunity) {
        this.setModified(this.read_comunity, aReadcomunity);
        this.read_comunity = aReadcomunity;
    }

    public String getWritecomunity() {
        return write_comunity;
    }

    public void setWritecomunity(final String aWritecomunity) {
        this.setModified(this.write_comunity, aWritecomunity);
        this.write_comunity = aWritecomunity;
    }

    public Integer getPort() {
        return udp_port;
    }

    public void setPort(final Integer aPort) {
        this.setModified(this.udp_port, aPort);
        this.udp_port = aPort;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(final long aTimeout) {
        // Old and new primitives are boxed so setModified compares objects, the same way setCustom
        // boxes its flag.
        this.setModified(Long.valueOf(this.timeout), Long.valueOf(aTimeout));
        this.timeout = aTimeout;
    }

    public Integer getRetries() {
        return retries;
    }

    public void setRetries(final Integer aRetries) {
        this.setModified(this.retries, aRetries);
        this.retries = aRetries;
    }

    public String getContextname() {
        return contextname;
    }

    public void setContextname(final String aContextname) {
        this.setModified(this.contextname, aContextname);
        this.contextname = aContextname;
    }

    public String getContextid() {
        return contextid;
    }

    
    public String getSecurityUserName () {
        return securityUserName;
    }

    public String getPrivProtocol () {
        return privProtocol;
    }

    public String getPrivPassword () {
        return privPassword;
    }

    public String getAuthProtocol () {
        return authProtocol;
    }

    public String getAuthPassword () {
        return authPassword;
    }

    public DTOSet<NetworkDeviceTypeRegisterDTO, Integer> getDevTypes() {
        return devTypes;
    }

    public DTOSet<NetworkDeviceTypeRegisterDTO, Integer> getDefaultForTypes() {
        return defaultForTypes;
    }

    public void setContextid(final String aContextid) {
        this.setModified(this.contextid, aContextid);
        this.contextid = aContextid;
    }

    public void setSecurityUserName (final String anSecurityUserName) {
        this.setModified(this.securityUserName, anSecurityUserName);
        this.securityUserName = anSecurityUserName;
    }

    public void setPrivProtocol (final String anPrivProtocol) {
        this.setModified(this.privProtocol, anPrivProtocol);
        this.privProtocol = anPrivProtocol;
    }

    public void setPrivPassword (final String anPrivPassword) {
        this.setModified(this.privPassword, anPrivPassword);
        this.privPassword = anPrivPassword;
    }

    public void setAuthPassword (final String anAuthPassword) {
        this.setModified(this.authPassword, anAuthPassword);
        this.authPassword = anAuthPassword;
    }

    public void setAuthProtocol (final String anAuthProtocol) {
        this.setModified(this.authProtocol, anAuthProtocol);
        this.authProtocol = anAuthProtocol;
    }

    /**
     * Writes the same field as setSNMPVersion and reports the change the same way, so either
     * spelling has the same effect.
     */
    public void setSnmpVersion (final String anSnmpVersion) {
        this.setModified(this.snmpVersion, anSnmpVersion);
        this.snmpVersion = anSnmpVersion;
    }

    public void setCustom(final boolean custom) {
        this.setModified(Boolean.valueOf(this.custom), Boolean.valueOf(custom));
        this.custom = custom;
    }

    
    public void setSNMPVersion(final String anSnmpVersion) {
        this.setModified(this.snmpVersion, anSnmpVersion);
        this.snmpVersion = anSnmpVersion;
    }

    /**
     * Returns the same field as getSnmpVersion, so both spellings return the same value.
     */
    public String getSNMPVersion() {
        return snmpVersion;
    }

    public boolean isCustom() {
        return custom;
    }

    public String getSnmpVersion() {
        return snmpVersion;
    }
    
    @Override
    public String toString (){
        // Returns configName as is, so this is null whenever no name has been set.
        return configName;
    }

    static {
        // Runs once, when the class is initialised, mapping this DTO class to its named loader in
        // the shared factory.
        DTOLoaderFactory.getLoader().registerLoader(InetSnmpConfigDTO.class, "InetSNMPConfigLoaderLocal");
    }
}
