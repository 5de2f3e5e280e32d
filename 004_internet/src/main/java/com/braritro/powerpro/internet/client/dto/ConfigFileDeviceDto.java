/*
 * Keeps a device's config file name in step with a "filename" DHCP option on its selected IP host.
 * updateConfigFileOption builds the name from a prefix, the host's MAC or IP and an extension. It
 * passes the name to setConfigFileName, which writes or removes the option on the host from
 * getIpHost(). The host type read through getHostType is never below PSEUDO_DYNAMIC_HOST, and
 * setHostType stores 0 as that value.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.exception.DTOFindException;

public class ConfigFileDeviceDto extends SNMPNetworkDeviceDto {

    private static final String DOUBLE_QUOTES = "\"";

    protected boolean autoConfigFileName = true;

    protected String configFileName;

    protected boolean immediateRebuild = true;

    protected boolean includeInRebuild = true;

    /**
     * A host type of 0 is stored as PSEUDO_DYNAMIC_HOST (1); any other value passes through
     * unchanged.
     */
    public void setHostType(Integer hostType) {
        if (0 == hostType) {
            super.setHostType(IPNetworkDeviceDto.PSEUDO_DYNAMIC_HOST);
        } else
            super.setHostType(hostType);
    }

    public boolean isAutoConfigFileName() {
        return autoConfigFileName;
    }

    public String getConfigFileName() {
        return configFileName;
    }

    public void setConfigFileName(String configFileName) throws DTOFindException {
        // The host's option is touched only when setModified reports a change, so setting the same
        // name twice leaves the options alone.
        if (setModified(this.configFileName, configFileName)) {
            this.configFileName = configFileName;
            //update the inetHost instance
            if (configFileName != null) {
                // The stored option value is the name with a double quote on each side.
                getIpHost().setOptionValue("filename", DOUBLE_QUOTES + getConfigFileName() + DOUBLE_QUOTES);
            } else {
                // A null name removes every option called "filename" from the host.
                getIpHost().removeOption("filename");
            }

        }
    }

    public void setAutoConfigFileName(boolean autoConfigFileName) {
        setModified(this.autoConfigFileName, autoConfigFileName);
        this.autoConfigFileName = autoConfigFileName;

    }

    /**
     * Derives the config file name from the host's MAC or IP address when automatic naming is enabled.
     *
     * @throws DTOFindException
     */
    protected void updateConfigFileOption(String fileNamePrefix, String extension) throws DTOFindException {
        // With automatic naming off, the current name is left as it is.
        if (isAutoConfigFileName()) {
            if (getIpHost() != null) {
                if (IPNetworkDeviceDto.PSEUDO_DYNAMIC_HOST == getHostType() && getIpHost().getMac() != null) {
                    // Example: prefix "cm_", MAC "AA:BB:CC:00:11:22" and extension "cfg" give
                    // "cm_aa_bb_cc_00_11_22.cfg".
                    setConfigFileName(fileNamePrefix + getIpHost().getMac().replaceAll(":", "_").toLowerCase() + "." + extension);
                } else {
                    // A pseudo-dynamic host with no MAC also reaches this branch and takes the IP
                    // text, e.g. "cm_10.0.0.5.cfg".
                    if (IPNetworkDeviceDto.DYNAMIC_HOST != getHostType() && getIpHost().getIp() != null) {
                        setConfigFileName(fileNamePrefix + getIpHost().getIp() + "." + extension);
                    } else
                        setConfigFileName(null);
                }
            } else {
                setConfigFileName(null);
            }

        }
    }

    public void setImmediateRebuild(boolean immediateRebuild) {
        setModified(this.immediateRebuild, immediateRebuild);
        this.immediateRebuild = immediateRebuild;
    }

    public boolean isImmediateRebuild() {
        return immediateRebuild;
    }

    public boolean isIncludeInRebuild() {
        return includeInRebuild;
    }

    public void setIncludeInRebuild(boolean includeInRebuild) {
        setModified(this.includeInRebuild, includeInRebuild);
        this.includeInRebuild = includeInRebuild;
    }

    public int getHostType() {
        int result = super.getHostType();
        // Values below 1, such as 0 or negatives, are reported as PSEUDO_DYNAMIC_HOST.
        if (result < IPNetworkDeviceDto.PSEUDO_DYNAMIC_HOST)
            return IPNetworkDeviceDto.PSEUDO_DYNAMIC_HOST;
        return result;
    }
}
