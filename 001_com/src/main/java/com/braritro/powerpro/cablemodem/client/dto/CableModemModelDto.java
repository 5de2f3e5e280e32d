/*
 * Holds one cable modem model's settings on the client side, passing each old and new value to the
 * inherited setModified before assigning it. The constructor registers the filter, NM access and
 * LLC lists as properties, and the getters resolve them on demand from the id fields kept here.
 * Because of that, each id setter must release the property tied to the old id when the id
 * changes. Boolean-like flags are stored as nullable wrappers and read through null-tolerant
 * accessors.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.cablemodem.mserver.DOCSIS;

@ServerLoader("CableModemModelLoaderLocal")
public class CableModemModelDto extends IntegerIdDTO {
    private static final String FILTER_LIST = "filterList";
    private static final String NM_ACCESS_LIST = "nmAccessList";
    private static final String LLC_LIST = "llcList";

    private String upgradeFile;
    private String modemName;
    private Integer filterListId;
    private Integer nmAccessListId;
    /**
     * Defaults to NO_FILTER, so a fresh model reads as unfiltered rather than null.
     */
    private FilterType filteringType = FilterType.NO_FILTER;
    private String fileName;
    /**
     * Nullable wrapper that stays null until setIsIncludeInConfig is called; isIncludeInConfig
     * treats null as false.
     */
    private Boolean isIncludeInConfig;
    private Integer llcListId;
    private DOCSIS docsis;
    private Integer vendorId;
    /**
     * Stored as an Integer rather than a boolean; isHasMTA reads any nonzero value as true.
     */
    private Integer hasMTA;
    private String modemTypeId;

    public CableModemModelDto() {
        super();
        // Each list type is registered under the same name that its getter and id setter pass, so
        // these names must stay in step.
        registerProperty(LLCListDto.class, LLC_LIST, false);
        registerProperty(NMAccessListDto.class, NM_ACCESS_LIST, false);
        registerProperty(FilterListDTO.class, FILTER_LIST, false);
    }

    public String getUpgradeFile() {
        return upgradeFile;
    }

    public void setUpgradeFile(String upgradeFile) {
        this.setModified(this.upgradeFile, upgradeFile, "upgradeFile");
        this.upgradeFile = upgradeFile;
    }

    public String getModemName() {
        return modemName;

    }

    public Integer getNmAccessListId() {
        return nmAccessListId;
    }

    /**
     * Null-tolerant read, where null gives false and Boolean.TRUE gives true; getIsIncludeInConfig
     * returns the raw value, which may be null.
     */
    public boolean isIncludeInConfig() {
        return isIncludeInConfig != null && isIncludeInConfig;
    }

    public String getFileName() {
        return fileName;
    }

    public Integer getVendorId() {
        return vendorId;
    }

    public boolean isHasMTA() {
        // Example: hasMTA null or 0 gives false, while 1 or 2 gives true.
        return hasMTA != null && hasMTA != 0;
    }

    public DOCSIS getDocsis() {
        return docsis;
    }

    public void setModemName(String modemName) {
        this.setModified(this.modemName, modemName, "modemName");
        this.modemName = modemName;
    }

    public NMAccessListDto getNMAccessList() throws DTOFindException {
        // Passes the current id field explicitly, unlike CmtsDto, which keeps its list ids in the
        // inherited value store.
        return (NMAccessListDto) getPropertyValue(NM_ACCESS_LIST, nmAccessListId);
    }

    public void setNmAccessListId(Integer nmAccessListId) {
        // removeProperty runs only when setModified reports a change, and it runs before the
        // assignment so it still receives the old id. For example, changing 4 to 7 removes the
        // entry for 4, while setting 4 again leaves it alone.
        if (setModified(this.nmAccessListId, nmAccessListId, NM_ACCESS_LIST))
            removeProperty(NM_ACCESS_LIST, this.nmAccessListId);
        this.nmAccessListId = nmAccessListId;
    }

    /**
     * Takes a primitive, so once this is called the stored wrapper is never null again.
     */
    public void setIsIncludeInConfig(boolean isIncludeInConfig) {
        this.setModified(this.isIncludeInConfig, isIncludeInConfig, "isIncludeInConfig");
        this.isIncludeInConfig = isIncludeInConfig;
    }

    public void setFileName(String fileName) {
        this.setModified(this.fileName, fileName, "fileName");
        this.fileName = fileName;
    }

    public void setVendorId(Integer vendorId) {
        this.setModified(this.vendorId, vendorId, "vendorId");
        this.vendorId = vendorId;
    }

    public Integer getHasMTA() {
        return hasMTA;
    }

    public Integer getLlcListId() {
        return llcListId;
    }

    public Boolean getIsIncludeInConfig() {
        return isIncludeInConfig;
    }

    public Integer getFilterListId() {
        return filterListId;
    }

    public FilterType getFilteringType() {
        return filteringType;
    }

    public String getModemTypeId() {
        return modemTypeId;
    }

    public void setHasMTA(Integer hasMTA) {
        this.setModified(this.hasMTA, hasMTA, "hasMTA");
        this.hasMTA = hasMTA;
    }

    public void setDocsis(DOCSIS docsis) {
        this.setModified(this.docsis, docsis, "docsis");
        this.docsis = docsis;
    }

    public LLCListDto getLLCList() throws DTOFindException {
        return (LLCListDto) getPropertyValue(LLC_LIST, llcListId);
    }

    public void setLlcListId(Integer llcListId) {
        // Same pattern as setNmAccessListId: the property for the old id is released only on a
        // real change, then the new id is stored.
        if (setModified(this.llcListId, llcListId, LLC_LIST)) removeProperty(LLC_LIST, this.llcListId);
        this.llcListId = llcListId;
    }

    public FilterListDTO getFilterList() throws DTOFindException {
        return (FilterListDTO) getPropertyValue(FILTER_LIST, filterListId);
    }

    public void setFilterListId(Integer filterListId) {
        if (setModified(this.filterListId, filterListId, FILTER_LIST)) removeProperty(FILTER_LIST, this.filterListId);
        this.filterListId = filterListId;
    }

    public void setFilteringType(FilterType filteringType) {
        this.setModified(this.filteringType, filteringType, "filteringType");
        this.filteringType = filteringType;
    }

    public void setModemTypeId(String modemTypeId) {
        this.setModified(this.modemTypeId, modemTypeId, "modemTypeId");
        this.modemTypeId = modemTypeId;
    }

    public String toString() {
        // Returns the model name, which is null until setModemName is called.
        return modemName;
    }
}
