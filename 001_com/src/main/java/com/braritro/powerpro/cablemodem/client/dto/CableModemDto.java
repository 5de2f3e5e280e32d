/*
 * Models a cable modem as a config-file device whose links to a CMTS, upstream, LLC list, NM
 * access list, filter list and modem model are kept as ids and resolved on demand through named
 * properties. Each link setter reports the change, drops the cached property for the old id, and
 * then stores the new id. Flow groups follow a two-level rule: modemFlowGroups holds the groups
 * the modem has, and enabledFlowGroups holds the ids of those switched on. Most scalar setters
 * also report changes under a field name.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.internet.client.dto.ConfigFileDeviceDto;
import com.braritro.powerpro.network.client.dto.NetworkDeviceDto;

import java.util.HashSet;

public class CableModemDto extends ConfigFileDeviceDto {

    /**
     * These keys are shared by registerProperty, getPropertyValue and removeProperty, so each link
     * must use the same string in all three places.
     */
    private static final String MODEM_TYPE = "modemType";
    private static final String FILTER_LIST = "filterList";
    private static final String NM_ACCESS_LIST = "nmAccessList";
    private static final String LLC_LIST = "llcList";
    private static final String UPSTREAM = "upstream";
    private static final String CMTS = "Cmts";

    /**
     * A new modem starts disabled and allows zero CPE devices until these values are set.
     */
    private boolean disabled = true;
    private Integer maxCpe = 0;
    /**
     * The set is built with this DTO as its owner and is returned directly by getCPEList, so
     * callers change it in place.
     */
    private DTOSet<NetworkDeviceDto, Integer> cpeDevices = new DTOSet(NetworkDeviceDto.class, this);

    private Integer cableModemTypeId;
    private Integer cmtsId;
    private Integer nmAccessListId;
    private Integer filterListId;
    private Integer upstreamId;

    private FilterType filterType = FilterType.NO_FILTER;
    private String upgradeFile;
    private Integer llcId;
    private boolean boundedWithType = false;
    private Integer qosId;
    private DTOSet<ServiceFlowGroupDTO, Integer> modemFlowGroups = new DTOSet<ServiceFlowGroupDTO, Integer>(ServiceFlowGroupDTO.class, this);
    /**
     * Holds ids only; enableFlowGroup admits an id only when modemFlowGroups already contains it.
     */
    private HashSet<Integer> enabledFlowGroups = new HashSet<Integer>();
    private Integer maxClassifiers;

    public CableModemDto() {
        // Registers all six link properties under their keys with the flag false, and marks the
        // modem as an infrastructure device.
        registerProperty(CmtsDto.class, CMTS, false);
        registerProperty(UpstreamDto.class, UPSTREAM, false);
        registerProperty(LLCListDto.class, LLC_LIST, false);
        registerProperty(NMAccessListDto.class, NM_ACCESS_LIST, false);
        registerProperty(FilterListDTO.class, FILTER_LIST, false);
        registerProperty(CableModemModelDto.class, MODEM_TYPE, false);
        setInfrastructureDevice(true);
    }

    @Override
    protected boolean allowDynamicHosts() {
        return false;
    }

    @Override
    public String getDefaultNamePrefix() {
        return "cable modem";
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        setModified(this.disabled, disabled, "disabled");
        this.disabled = disabled;
    }

    public Integer getMaxCpe() {
        return maxCpe;
    }

    public void setMaxCpe(Integer maxCpe) {
        setModified(this.maxCpe, maxCpe, "maxCpe");
        this.maxCpe = maxCpe;
    }

    public DTOSet<NetworkDeviceDto, Integer> getCPEList() {
        return cpeDevices;
    }

    public Integer getCableModemTypeId() {
        return cableModemTypeId;
    }

    public Integer getCmtsId() {
        return cmtsId;
    }

    public Integer getLlcId() {
        return llcId;
    }

    public Integer getUpstreamId() {
        return upstreamId;
    }

    public String getUpgradeFile() {
        // Trims on read, while the setter stores the raw text; for example "  fw.bin " is stored
        // as given and returned as "fw.bin".
        return upgradeFile != null ? upgradeFile.trim() : null;
    }

    public Integer getNmAccessListId() {
        return nmAccessListId;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public Integer getFilterListId() {
        return filterListId;
    }

    public Integer getCableModemQos() {
        return qosId;
    }

    public Integer getMaxClassifiers() {
        return maxClassifiers;
    }

    public DTOSet<ServiceFlowGroupDTO, Integer> getModemFlowGroups() {
        return modemFlowGroups;
    }

    public void enableFlowGroup(Integer flowGroupId) {
        // The add result is compared with false, so setModified sees a difference only when the id
        // was newly added. For example, enabling id 5 twice flags a change the first time only.
        if (modemFlowGroups.containsId(flowGroupId)) {
            setModified(enabledFlowGroups.add(flowGroupId), false, "flowGroup");
        }
    }

    public void disableFlowGroup(Integer flowGroupId) {
        // Same pattern as enableFlowGroup: only an actual removal differs from false and counts as
        // a change.
        if (modemFlowGroups.containsId(flowGroupId)) {
            setModified(enabledFlowGroups.remove(flowGroupId), false, "flowGroup");
        }

    }

    public HashSet<Integer> getEnabledFlowGroups() {
        // Returns a copy, so changes made by the caller do not reach the modem's enabled set.
        return new HashSet<Integer>(enabledFlowGroups);
    }

    public boolean isBoundedWithType() {
        return boundedWithType;
    }

    public CableModemModelDto getModemType() throws DTOFindException {
        return getPropertyValue(MODEM_TYPE, cableModemTypeId);
    }

    public void setCableModemTypeId(Integer cableModemTypeId) {
        // The old id is needed to remove the cached property, so removeProperty has to run before
        // the field is overwritten.
        if (setModified(this.cableModemTypeId, cableModemTypeId, MODEM_TYPE)) {
            removeProperty(MODEM_TYPE, this.cableModemTypeId);
        }
        this.cableModemTypeId = cableModemTypeId;
    }

    public CmtsDto getCmts() throws DTOFindException {
        return getPropertyValue(CMTS, cmtsId);
    }

    public void setCmtsId(Integer cmtsId) {
        if (setModified(this.cmtsId, cmtsId, CMTS)) {
            removeProperty(CMTS, this.cmtsId);
        }
        this.cmtsId = cmtsId;
    }

    public LLCListDto getLLCList() throws DTOFindException {
        return getPropertyValue(LLC_LIST, llcId);
    }

    public void setLlcId(Integer llcId) {
        if (setModified(this.llcId, llcId, LLC_LIST)) {
            removeProperty(LLC_LIST, this.llcId);
        }
        this.llcId = llcId;
    }

    public UpstreamDto getUpstream() throws DTOFindException {
        return getPropertyValue(UPSTREAM, upstreamId);
    }

    public void setUpstreamId(Integer upstreamId) {
        if (setModified(this.upstreamId, upstreamId, UPSTREAM)) {
            removeProperty(UPSTREAM, this.upstreamId);
        }
        this.upstreamId = upstreamId;
    }

    public void setUpgradeFile(String upgradeFile) {
        setModified(this.upgradeFile, upgradeFile, "upgradeFile");
        this.upgradeFile = upgradeFile;
    }

    public NMAccessListDto getNMAccessList() throws DTOFindException {
        return getPropertyValue(NM_ACCESS_LIST, nmAccessListId);
    }

    public void setNmAccessListId(Integer nmAccessListId) {
        if (setModified(this.nmAccessListId, nmAccessListId, NM_ACCESS_LIST)) {
            removeProperty(NM_ACCESS_LIST, this.nmAccessListId);
        }
        this.nmAccessListId = nmAccessListId;
    }

    public void setFilterType(FilterType filterType) {
        setModified(this.filterType, filterType, "filterType");
        this.filterType = filterType;
    }

    public FilterListDTO getFilterList() throws DTOFindException {
        return getPropertyValue(FILTER_LIST, filterListId);
    }

    public void setFilterListId(Integer filterListId) {
        if (setModified(this.filterListId, filterListId, FILTER_LIST)) {
            removeProperty(FILTER_LIST, this.filterListId);
        }
        this.filterListId = filterListId;
    }

    public void setCableModemQos(Integer qosId) {
        setModified(this.qosId, qosId, "qosId");
        this.qosId = qosId;
    }

    public void setMaxClassifiers(Integer maxClassifiers) {
        this.maxClassifiers = maxClassifiers;
    }

    public void setBoundedWithType(boolean boundedWithType) {
        setModified(this.boundedWithType, boundedWithType, "boundedWithType");
        this.boundedWithType = boundedWithType;
    }

    @Override
    public String toString() {

        String strResult = super.toString() ;
        return strResult;

    }

    public void updateConfigFileOption() throws BrariTroException {
        // Passes the fixed "cm" and "md5" arguments to the inherited config-file update.
        super.updateConfigFileOption("cm", "md5");
    }

    public boolean isEnabledFlowGroup(Integer flowGroupId) {
        // Checks only the enabled set, not whether modemFlowGroups still holds the group.
        return enabledFlowGroups.contains(flowGroupId);
    }
}
