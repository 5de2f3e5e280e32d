/*
 * Carries a cable modem service's settings: a QoS id, a set of service flow groups owned by this
 * object, file names, mode flags and an inactive filter list. The inactive filter id is kept in
 * the inherited value store rather than in a field. getInactiveFilter resolves that id through the
 * property registered in the constructor. Only setQosId calls setModified; the other setters
 * assign their field directly.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.base.BaseDTO;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.cablemodem.client.ModemServiceType;

public class CableModemServiceDTO extends BaseDTO {
    private static final String INACTIVE_FILTER = "inactiveFilter";

    private Integer qosId;
    /**
     * Created in the constructor with this object as owner, so it is never null.
     */
    private DTOSet<ServiceFlowGroupDTO, Integer> serviceFlowGroups;
    private String modemFileName;
    private String inactiveServiceFileName;
    private boolean withPredefinedModemFile;
    private boolean externalProvisioning;
    private ModemServiceType serviceType;
    private boolean trafficAccounting;

    public FilterListDTO getInactiveFilter() throws DTOFindException {
        // Looks the list up by property name alone; the id comes from the value stored by
        // setInactiveFilterId.
        return (FilterListDTO) getPropertyValue(INACTIVE_FILTER);
    }

    public CableModemServiceDTO() {
        serviceFlowGroups = new DTOSet<ServiceFlowGroupDTO, Integer>(ServiceFlowGroupDTO.class, this);
        registerProperty(FilterListDTO.class, INACTIVE_FILTER, false);
    }

    public Integer getQosId() {
        return qosId;
    }

    public boolean isWithPredefinedModemFile() {
        return withPredefinedModemFile;
    }

    public String getModemFileName() {
        return modemFileName;
    }

    public void setQosId(Integer qosId) {
        this.setModified(this.qosId, qosId, "qosId");
        this.qosId = qosId;
    }

    public boolean isExternalProvisioning() {
        return externalProvisioning;
    }

    public String getInactiveServiceFileName() {
        return inactiveServiceFileName;
    }

    public DTOSet<ServiceFlowGroupDTO, Integer> getServiceFlowGroups() {
        // Returns the live set, so changes made through it act on this object's groups.
        return serviceFlowGroups;
    }

    public ModemServiceType getServiceType() {
        return serviceType;
    }

    public Integer getInactiveFilterId() {
        // Cast from the shared value store; it is null until setInactiveFilterId stores an id.
        return (Integer) getObjectValue(INACTIVE_FILTER);
    }

    public boolean isTrafficAccounting() {
        return trafficAccounting;
    }

    public void setModemFileName(String modemFileName) {
        this.modemFileName = modemFileName;
    }

    public void setWithPredefinedModemFile(boolean withPredefinedModemFile) {
        this.withPredefinedModemFile = withPredefinedModemFile;
    }

    public void setExternalProvisioning(boolean externalProvisioning) {
        this.externalProvisioning = externalProvisioning;
    }

    public void setInactiveServiceFileName(String inactiveServiceFileName) {
        this.inactiveServiceFileName = inactiveServiceFileName;
    }

    public void setServiceType(ModemServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public void setInactiveFilterId(Integer inactiveFilterId) {
        putObjectValue(INACTIVE_FILTER, inactiveFilterId);
    }

    public void setTrafficAccounting(boolean trafficAccounting) {
        this.trafficAccounting = trafficAccounting;
    }
}
