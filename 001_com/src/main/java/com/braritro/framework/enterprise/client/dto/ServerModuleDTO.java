/*
 * Carries one server module's descriptive strings (name, version, jar, ids, class names, alias,
 * boot class) together with its role set and submodule list. Each setter hands the old value, the
 * new value and the property name to setModified before assigning, and the copy constructor routes
 * through those setters, so copied values take the same path. isSubmoduleInstalled searches the
 * submodule list by id, and getVersionLong delegates to VersionCalculator.
 */
package com.braritro.framework.enterprise.client.dto;

import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.framework.enterprise.client.utils.VersionCalculator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerModuleDTO extends HistoryDTO {

    private String name;  // module name
    private String version;           // module version
    private String jarName;           // jar name    
    private String moduleId;          // module id
    private String installClassName;  // install class name
    private String licenseClassName;  // license class name
    private String alias;
    private String bootClassName;

    /**
     * Created per instance with this DTO passed as the owner; getModuleRoles returns this same
     * object, so callers change it in place.
     */
    private DTOSet<RoleDTO, Integer> moduleRoles = new DTOSet<RoleDTO, Integer>(RoleDTO.class, this, true);  // roles of a module
    /**
     * Live list exposed by getSubModules; its entries are what isSubmoduleInstalled scans.
     */
    private List<ServerSubmoduleDTO> subModules = new ArrayList<ServerSubmoduleDTO>();
    /**
     * Transient, so Java serialization leaves it out.
     */
    private transient Map<String, String> roleAliases = new HashMap<String, String>();

    public ServerModuleDTO(ServerModuleDTO serverModuleDto) {
        super(serverModuleDto);
        copyFields(serverModuleDto);
    }

    /**
     * Does nothing for a null source, leaving this object as the superclass constructor left it.
     * Each collection is cleared before addAll so the result matches the source instead of merging
     * with entries already present.
     */
    private void copyFields(ServerModuleDTO serverModuleDto) {
        if (serverModuleDto != null) {
            this.setName(serverModuleDto.getName());
            this.setVersion(serverModuleDto.getVersion());
            this.setJarName(serverModuleDto.getJarName());
            this.setModuleId(serverModuleDto.getModuleId());
            this.setInstallClassName(serverModuleDto.getInstallClassName());
            this.setLicenseClassName(serverModuleDto.getLicenseClassName());

            this.getModuleRoles().clear();
            this.getModuleRoles().addAll(serverModuleDto.getModuleRoles());

            this.getSubModules().clear();
            this.getSubModules().addAll(serverModuleDto.getSubModules());
        }
    }

    public ServerModuleDTO() {
    }

    public String getInstallClassName() {
        return installClassName;
    }

    public void setInstallClassName(String installClassName) {
        // The old value must be read before the field is overwritten, which is why setModified
        // comes first; every setter here follows this order.
        setModified(this.installClassName, installClassName, "installClassName");
        this.installClassName = installClassName;
    }

    public void setVersion(String version) {
        setModified(this.version, version, "version");
        this.version = version;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public void setLicenseClassName(String licenseClassName) {
        setModified(this.licenseClassName, licenseClassName, "licenseClassName");
        this.licenseClassName = licenseClassName;
    }

    public void setJarName(String jarName) {
        setModified(this.jarName, jarName, "jarName");
        this.jarName = jarName;
    }

    public void setModuleId(String moduleId) {
        setModified(this.moduleId, moduleId, "moduleId");
        this.moduleId = moduleId;
    }

    public void setAlias(String alias) {
        setModified(this.alias, alias, "alias");
        this.alias = alias;
    }

    public void setBootClassName(String bootClassName) {
        setModified(this.bootClassName, bootClassName, "bootClassName");
        this.bootClassName = bootClassName;
    }

    public String getJarName() {
        return jarName;
    }

    public String getLicenseClassName() {
        return licenseClassName;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public DTOSet<RoleDTO, Integer> getModuleRoles() {
        return moduleRoles;
    }

    /**
     * Linear scan comparing each entry's getSubModuleId with the argument. With ids "core" and
     * "report", asking for "report" skips the first and returns true on the second. A null
     * argument matches nothing and returns false, but an entry whose id is null throws
     * NullPointerException.
     */
    public boolean isSubmoduleInstalled(String submoduleId) {
        for (ServerSubmoduleDTO subModuleDto : subModules) {
            if (!subModuleDto.getSubModuleId().equals(submoduleId)) {
                continue;
            }
            return true;
        }
        return false;
    }

    public List<ServerSubmoduleDTO> getSubModules() {
        return subModules;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getAlias() {
        return alias;
    }

    public String getBootClassName() {
        return bootClassName;
    }

    /**
     * A null version is passed straight to VersionCalculator.
     */
    public long getVersionLong() {
        return VersionCalculator.getVersionLong(this.version);
    }
}
