/*
 * Describes a service with change-tracked fields, a type code from ServiceConstants, a set of
 * service groups and a service provider kept as a registered property. Each field setter passes
 * the old value, new value and property name to setModified before assigning, so the old value is
 * read before it is overwritten. The provider is handled only through its id: setServiceProviderId
 * stores it, getServiceProviderId reads it back, and getServiceProvider resolves it to a
 * CompanyDTO. Services sort by name, then by service code.
 */
package com.braritro.powerpro.servicebase.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.powerpro.core.client.dto.CompanyDTO;
import com.braritro.powerpro.servicebase.client.ServiceConstants;

@ServerLoader("BaseServiceLoaderLocal")
public class BaseServiceDTO extends HistoryDTO implements Comparable<BaseServiceDTO> {
    private String name;
    private String description;
    private int serviceType;
    private boolean active;
    private boolean withAddress;
    private String serviceCode;
    private String shortName;
    private boolean formal;
    private boolean visibleInContract;
    private boolean disabledForFutureUse;

    /**
     * Group set built with this DTO as its owner; the getter returns this same instance, so
     * callers change it in place.
     */
    private DTOSet<ServiceGroupDTO,Integer> serviceGroups = new DTOSet<ServiceGroupDTO,Integer>(ServiceGroupDTO.class, this, true);

    private String externalCode;
    private String tradeName;

    /**
     * Property key shared by the constructor registration and the three provider accessors; all
     * four must use the same string.
     */
    private static final String ServiceProviderProperty = "ServiceProviderProperty";

    public BaseServiceDTO() {
        // Runs in the constructor, so the provider property is registered with the CompanyDTO type
        // before any provider accessor can be called.
        registerProperty(CompanyDTO.class, ServiceProviderProperty, false);
    }

    public void setFormal(boolean formal) {
        setModified(this.formal, formal, "formal");
        this.formal = formal;
    }

    public boolean isFormal() {
        return formal;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getServiceName(){
        return name;
    }

    public void setDescription(String description) {
        setModified(this.description, description, "description");
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setServiceType(int serviceType) {
        setModified(this.serviceType, serviceType, "serviceType");
        this.serviceType = serviceType;
    }

    public int getServiceType() {
        return serviceType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        setModified(this.active, active, "active");
        this.active = active;
    }

    public void setWithAddress(boolean withAddress) {
        setModified(this.withAddress, withAddress, "withAddress");
        this.withAddress = withAddress;
    }

    public boolean isWithAddress() {
        return withAddress;
    }

    public void setShortName(String shortName) {
        setModified(this.shortName, shortName, "shortName");
        this.shortName = shortName;
    }

    public void setServiceCode(String serviceCode) {
        setModified(this.serviceCode, serviceCode, "serviceCode");
        this.serviceCode = serviceCode;
    }

    public String getShortName() {
        return shortName;
    }

    public String getServiceCode() {
        // Turns a missing code into an empty string, so callers of the getter never see null,
        // while compareTo reads the raw field.
        return serviceCode != null ? serviceCode : "";
    }

    public boolean isSingleService() {
        return serviceType == ServiceConstants.SERVICE_SINGLE;
    }

    public boolean isPeriodicalService() {
        return serviceType == ServiceConstants.SERVICE_PERIODICAL;
    }

    public boolean isExternalService() {
    	return serviceType == ServiceConstants.SERVICE_EXTERNAL_PERIODICAL;
    }

    /**
     * Goes through setServiceType, so switching type this way is passed to setModified like a
     * direct type change.
     */
    public void setSingleService() {
        setServiceType(ServiceConstants.SERVICE_SINGLE);
    }

    public void setPeriodicalService() {
        setServiceType(ServiceConstants.SERVICE_PERIODICAL);
    }

    public void setExternalService() {
        setServiceType(ServiceConstants.SERVICE_EXTERNAL_PERIODICAL);
    }

    public int compareTo(BaseServiceDTO other) {
        // Example: names "Gas" and "Gas" tie at 0, so codes decide; "A1" against "B2" gives a
        // negative result and this service sorts first.
        int result = name.compareTo(other.name);

        if (result == 0) {
            result = serviceCode.compareTo(other.serviceCode);
        }

        return result;
    }

    public void setVisibleInContract(boolean visibleInContract) {
        setModified(this.visibleInContract, visibleInContract, "visibleInContract");
        this.visibleInContract = visibleInContract;

    }

    public void setServiceProviderId(Integer serviceProviderId) {
        // Stores only the id; unlike the field setters it makes no setModified call itself.
        putObjectValue(ServiceProviderProperty, serviceProviderId);
    }

    public void setExternalCode(String externalCode) {
        setModified(this.externalCode, externalCode, "externalCode");
        this.externalCode = externalCode;
    }

    public void setDisabledForFutureUse(boolean disabledForFutureUse) {
        setModified(this.disabledForFutureUse, disabledForFutureUse, "disabledForFutureUse");
        this.disabledForFutureUse = disabledForFutureUse;
    }

    public void setTradeName(String tradeName) {
        setModified(this.tradeName, tradeName, "tradeName");
        this.tradeName = tradeName;
    }

    public boolean isVisibleInContract() {
        return visibleInContract;
    }

    public DTOSet<ServiceGroupDTO, Integer> getServiceGroups() {
        return serviceGroups;
    }

    public Integer getServiceProviderId(){
        return (Integer) getObjectValue(ServiceProviderProperty);
    }

    public String getExternalCode() {
        return externalCode;
    }

    public boolean isDisabledForFutureUse() {
        return disabledForFutureUse;
    }

    public String getTradeName() {
        return tradeName;
    }

    public CompanyDTO getServiceProvider() throws DTOFindException{
        // Resolves the stored provider id to a CompanyDTO through the registered property and
        // passes on DTOFindException when that lookup fails.
        return (CompanyDTO) getPropertyValue(ServiceProviderProperty);
    }

    /**
     * Returns the name field, which is null until setName is called.
     */
    public String toString(){
        return name;
    }
}
