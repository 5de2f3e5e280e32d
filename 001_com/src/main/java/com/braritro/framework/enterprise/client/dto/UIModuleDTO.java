/*
 * Describes a UI module: name, class name, version, description and id, plus three owned sets of
 * required roles, operations and work areas. Setters pass the old and new values with the property
 * name to setModified before assigning. The copy constructor fills every field through those
 * setters and refills each set from the source. getVersionLong turns the version string into a
 * long through VersionCalculator.
 */
package com.braritro.framework.enterprise.client.dto;

import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.enterprise.client.utils.VersionCalculator;

public class UIModuleDTO extends IntegerIdDTO {
    private String name;                   // module name
    private String className;              // module class name
    private String version;                // module version
    private String description;            // module description
    private String moduleId;               // module id

    /**
     * All three sets are built with this DTO as owner and returned as is by their getters, so
     * changes made through a getter alter this module directly.
     */
    private DTOSet<RoleDTO, Integer> requiredRoles = new DTOSet<RoleDTO, Integer>(RoleDTO.class, this, true);  // module required roles
    private DTOSet<OperationDTO, Integer> operations = new DTOSet<OperationDTO, Integer>(OperationDTO.class, this, true);    // module operations
    private DTOSet<WorkAreaDTO, Integer> workAreas = new DTOSet<WorkAreaDTO, Integer>(WorkAreaDTO.class, this, true);

    public UIModuleDTO() {
    }

    public UIModuleDTO(UIModuleDTO uiModuleDto) {
        // The superclass copies its own state first; copyFields then fills the fields declared
        // here.
        super(uiModuleDto);
        copyFields(uiModuleDto);
    }

    /**
     * A null source leaves the object as the superclass left it. Each set is cleared before addAll
     * so the copy holds exactly the source's entries instead of adding to ones already present.
     */
    private void copyFields(UIModuleDTO uiModuleDto) {
        if (uiModuleDto != null) {
            this.setName(uiModuleDto.getName());
            this.setVersion(uiModuleDto.getVersion());
            this.setClassName(uiModuleDto.getClassName());
            this.setDescription(uiModuleDto.getDescription());
            this.setModuleId(uiModuleDto.getModuleId());

            this.getRequiredRoles().clear();
            this.getRequiredRoles().addAll(uiModuleDto.getRequiredRoles());

            this.getOperations().clear();
            this.getOperations().addAll(uiModuleDto.getOperations());

            this.getWorkAreas().clear();
            this.getWorkAreas().addAll(uiModuleDto.getWorkAreas());
        }
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        // setModified must see the previous value, so it runs before the assignment; the other
        // setters keep the same order.
        setModified(this.className, className, "className");
        this.className = className;
    }

    public void setVersion(String version) {
        setModified(this.version, version, "version");
        this.version = version;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public void setDescription(String description) {
        setModified(this.description, description, "description");
        this.description = description;
    }

    public void setModuleId(String moduleId) {
        setModified(this.moduleId, moduleId, "moduleId");
        this.moduleId = moduleId;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public DTOSet<RoleDTO, Integer> getRequiredRoles() {
        return requiredRoles;
    }

    public DTOSet<WorkAreaDTO, Integer> getWorkAreas() {
        return workAreas;
    }

    public DTOSet<OperationDTO, Integer> getOperations() {
        return operations;
    }

    public String getModuleId() {
        return moduleId;
    }

    public long getVersionLong() {
        return VersionCalculator.getVersionLong(this.version);
    }
}
