/*
 * Holds one submodule's name, id, installer class and version, as listed under a ServerModuleDTO
 * whose isSubmoduleInstalled matches on getSubModuleId. Each setter passes the old value, the new
 * value and the property name to setModified before assigning, and getVersionLong hands the
 * version string to VersionCalculator.
 */
package com.braritro.framework.enterprise.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.enterprise.client.utils.VersionCalculator;

public class ServerSubmoduleDTO extends IntegerIdDTO {
    private String name;        // submodule name
    /**
     * Compared with equals by ServerModuleDTO.isSubmoduleInstalled, so leaving it null makes that
     * lookup throw NullPointerException.
     */
    private String subModuleId; // submodule id
    private String installerClass;
    private String version;

    public String getInstallerClass() {
        return installerClass;
    }

    public void setInstallerClass(String installerClass) {
        setModified(this.installerClass, installerClass, "installerClass");
        this.installerClass = installerClass;
    }

    public void setVersion(String version) {
        setModified(this.version, version, "version");
        this.version = version;
    }

    public void setSubModuleId(String subModuleId) {
        setModified(this.subModuleId, subModuleId, "subModuleId");
        this.subModuleId = subModuleId;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public long getVersionLong() {
        return VersionCalculator.getVersionLong(this.version);
    }

    public String getSubModuleId() {
        return subModuleId;
    }

    public String getName() {
        return name;
    }
}
