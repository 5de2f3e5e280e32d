/*
 * Extends InetServerDTO with the settings a provisioning server carries. These are a bitmask of
 * the services it offers, FTP and execute credentials, FTP mode flags, DDNS settings and owned
 * lists of DHCP options and DDNS forward zones. The constructor turns on all three service bits,
 * and isDHCP, isTFTP and isTimeServer each test one bit. The setters pass old and new values to
 * setModified before assigning. toString prints the credentials with the passwords masked.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;

public class InetProvisioningServerDTO extends InetServerDTO {

    /**
     * Distinct powers of two so they can be ORed together in supportedServices; a further flag
     * would need the next free bit, 8.
     */
    public static int DHCP = 1;
    public static int TFTP = 2;
    public static int TIME_SERVER = 4;

    /**
     * Service names for the three flags in the same order; "bootps" is the standard service name
     * for the DHCP server port.
     */
    public static String DHCP_NAME = "bootps";
    public static String TFTP_NAME = "tftp";
    public static String TIME_NAME = "time";

    /**
     * Well-known UDP ports for DHCP server, TFTP and the time protocol, paired with the flags and
     * names above.
     */
    public static int DHCP_PORT = 67;
    public static int TFTP_PORT = 69;
    public static int TIME_PORT = 37;

    /**
     * Bitmask of DHCP, TFTP and TIME_SERVER; for example 5 (1 | 4) means DHCP and time service
     * without TFTP.
     */
    private Integer supportedServices;
    private String ftpUserName;
    private String ftpPassword;
    private String executeUserName;
    private String executePassword;
    private boolean sameAsFTPSettings;
    private boolean passiveFTP;
    /**
     * Both lists are created with this server as owner, so each instance starts with its own empty
     * lists.
     */
    private DTOList<InetDHCPOptionDTO, Integer> dhcpOptions = new DTOListImpl<InetDHCPOptionDTO, Integer>(InetDHCPOptionDTO.class, this, true);
    private boolean ddnsEnabled;
    private DTOList<InetDDNSForwardZoneDTO, Integer> ddnsForwardZones = new DTOListImpl<InetDDNSForwardZoneDTO, Integer>(InetDDNSForwardZoneDTO.class, this, true);

    private Long revDDNSServerAddress;
    private String ddnsKeyName;

    public InetProvisioningServerDTO() {
        // 1 | 2 | 4 = 7. The value goes through the setter rather than the field, so setModified
        // sees a null old value and the new one.
        setSupportedServices(DHCP | TFTP | TIME_SERVER); // as default all
    }

    public Integer getSupportedServices() {
        return supportedServices;
    }

    public void setSupportedServices(Integer supportedServices) {
        setModified(this.supportedServices, supportedServices);
        this.supportedServices = supportedServices;
    }

    public String getFtpUserName() {
        return ftpUserName;
    }

    public void setFtpUserName(String ftpUserName) {
        setModified(this.ftpUserName, ftpUserName);
        this.ftpUserName = ftpUserName;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String ftpPassword) {
        setModified(this.ftpPassword, ftpPassword);
        this.ftpPassword = ftpPassword;
    }

    public String getExecuteUserName() {
        return executeUserName;
    }

    public void setExecuteUserName(String executeUserName) {
        setModified(this.executeUserName, executeUserName);
        this.executeUserName = executeUserName;
    }

    public String getExecutePassword() {
        return executePassword;
    }

    public void setExecutePassword(String executePassword) {
        setModified(this.executePassword, executePassword);
        this.executePassword = executePassword;
    }

    public boolean isSameAsFTPSettings() {
        return sameAsFTPSettings;
    }

    public DTOList<InetDHCPOptionDTO, Integer> getDhcpOptions() {
        return dhcpOptions;
    }

    public boolean isPassiveFTP() {
        return passiveFTP;
    }

    public boolean isDdnsEnabled() {
        return ddnsEnabled;
    }

    public DTOList<InetDDNSForwardZoneDTO, Integer> getDdnsForwardZones() {
        return ddnsForwardZones;
    }

    public Long getRevDDNSServerAddress() {
        return revDDNSServerAddress;
    }

    public String getDdnsKeyName() {
        return ddnsKeyName;
    }

    public void setSameAsFTPSettings(boolean sameAsFTPSettings) {
        setModified(this.sameAsFTPSettings, sameAsFTPSettings);
        this.sameAsFTPSettings = sameAsFTPSettings;
    }

    public void setPassiveFTP(boolean passiveFTP) {
        setModified(this.passiveFTP, passiveFTP);
        this.passiveFTP = passiveFTP;
    }

    public void setDdnsEnabled(boolean ddnsEnabled) {
        setModified(this.ddnsEnabled, ddnsEnabled);
        this.ddnsEnabled = ddnsEnabled;
    }

    public void setRevDDNSServerAddress(Long revDDNSServerAddress) {
        setModified(this.revDDNSServerAddress, revDDNSServerAddress);
        this.revDDNSServerAddress = revDDNSServerAddress;
    }

    public void setDdnsKeyName(String ddnsKeyName) {
        setModified(this.ddnsKeyName, ddnsKeyName);
        this.ddnsKeyName = ddnsKeyName;
    }

    public boolean isDHCP() {
        // A null mask counts as no services. Otherwise the result is true only when the DHCP bit
        // is set; for example 6 & 1 = 0 gives false.
        return supportedServices != null && (supportedServices & DHCP) != 0;
    }

    public boolean isTFTP() {
        // With supportedServices = 5, 5 & 2 = 0, so this returns false while isDHCP and
        // isTimeServer return true.
        return supportedServices != null && (supportedServices & TFTP) != 0;
    }

    public boolean isTimeServer() {
        return supportedServices != null && (supportedServices & TIME_SERVER) != 0;
    }

    @Override
    public String toString() {
        // 224 is only the starting capacity; StringBuffer grows when the text is longer.
        StringBuffer returnStringBuffer = new StringBuffer(224);
        returnStringBuffer.append("[");
        returnStringBuffer.append("supportedServices:").append(supportedServices);
        returnStringBuffer.append("ftpUserName:").append(ftpUserName);
        // A set password prints as "****", while a null one reaches append as a null String and
        // prints as "null", so the output shows whether a password exists without showing it.
        returnStringBuffer.append("ftpPassword:").append(ftpPassword != null ? "****" : null);
        returnStringBuffer.append("executeUserName:").append(executeUserName);
        returnStringBuffer.append("executePassword:").append(executePassword != null ? "****" : null);
        returnStringBuffer.append("sameAsFTPSettings:").append(sameAsFTPSettings);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }

}
