/*
 * Describes a CMTS as a config-file device: RF settings, an MD5 key, an upgrade server and file, a
 * DOCSIS version, a privacy state and four linked lists. The constructor registers the LLC,
 * upstream, NM access and filter lists and marks the device for internal use and as
 * infrastructure. Unlike CableModemModelDto, the list ids live in the inherited value store, so
 * their setters call putObjectValue rather than setModified. The upgrade server is held as a Long
 * and converted to and from dotted text by IPUtils.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.exception.BrariTroException;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.exception.InvalidIPFormatException;
import com.braritro.framework.client.util.IPUtils;
import com.braritro.powerpro.cablemodem.client.TriState;
import com.braritro.powerpro.cablemodem.mserver.DOCSIS;
import com.braritro.powerpro.internet.client.dto.ConfigFileDeviceDto;

public class CmtsDto extends ConfigFileDeviceDto {
    private static final String FILTER_LIST = "filterList";
    private static final String NM_ACCESS_LIST = "nmAccessList";
    private static final String UPSTREAM_LIST = "UpstreamList";
    private static final String LLC_LIST = "llcList";

    /**
     * Numeric RF settings start at 0 rather than null, so their getters return 0 on a fresh
     * object.
     */
    private Integer downstreamFrequency = 0;
    private String md5key;
    private Long upgradeServer;
    private String notes;
    private Integer chanelWidth = 0;
    private Integer modulationType = 0;
    private Integer interleave = 0;
    private Integer power = 0;
    private String upgradeFile;
    private DOCSIS docsis;
    private TriState globalPrivacyState;

    public CmtsDto() {
        super();
        registerProperty(LLCListDto.class, LLC_LIST, false);
        registerProperty(UpstreamListDto.class, UPSTREAM_LIST, false);
        registerProperty(NMAccessListDto.class, NM_ACCESS_LIST, false);
        registerProperty(FilterListDTO.class, FILTER_LIST, false);
        setForInternalUse(true);
        setInfrastructureDevice(true);
    }

    /**
     * Overrides the base hook to return false for every CMTS.
     */
    protected boolean allowDynamicHosts() {
        return false;
    }

    public Integer getDownstreamFrequency() {
        return downstreamFrequency;
    }

    public void setDownstreamFrequency(Integer downstreamFrequency) {
        // Uses the two-argument setModified form, without a property name, as most setters here
        // do.
        this.setModified(this.downstreamFrequency, downstreamFrequency);
        this.downstreamFrequency = downstreamFrequency;
    }

    public String getMd5key() {
        return md5key;
    }

    public void setMd5key(String md5key) {
        this.setModified(this.md5key, md5key);
        this.md5key = md5key;
    }

    public void setUpgradeServer(String upgradeServer) throws InvalidIPFormatException {
        // Parsing runs first, so an InvalidIPFormatException leaves the stored value and the
        // modified state unchanged.
        Long newUpgradeServer = IPUtils.ipStringToLong2(upgradeServer);
        this.setModified(this.upgradeServer, newUpgradeServer);
        this.upgradeServer = newUpgradeServer;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.setModified(this.notes, notes);
        this.notes = notes;
    }

    public Integer getChanelWidth() {
        return chanelWidth;
    }

    public void setChanelWidth(Integer chanelWidth) {
        this.setModified(this.chanelWidth, chanelWidth);
        this.chanelWidth = chanelWidth;
    }

    public Integer getModulationType() {
        return modulationType;
    }

    public void setModulationType(Integer modulationType) {
        this.setModified(this.modulationType, modulationType);
        this.modulationType = modulationType;
    }

    public Integer getInterleave() {
        return interleave;
    }

    public void setInterleave(Integer interleave) {
        this.setModified(this.interleave, interleave);
        this.interleave = interleave;
    }

    public Integer getPower() {
        return power;
    }

    public DOCSIS getDocsis() {
        return docsis;
    }

    public Integer getUpstreamListId() {
        return (Integer) getObjectValue(UPSTREAM_LIST);
    }

    public String getUpgradeFile() {
        return upgradeFile;
    }

    public Long getUpgradeServerLong() {
        // Raw numeric form of the upgrade server; it is null until setUpgradeServer succeeds.
        return upgradeServer;
    }

    public String getUpgradeServer() {
        // The inverse of the parse in setUpgradeServer, turning the stored Long back into text.
        return IPUtils.ipLongToString(upgradeServer);
    }

    public Integer getNmAccessListId() {
        return (Integer) getObjectValue(NM_ACCESS_LIST);
    }

    public Integer getLlcListId() {
        return (Integer) getObjectValue(LLC_LIST);
    }

    public Integer getIpFilterId() {
        return (Integer) getObjectValue(FILTER_LIST);
    }

    public TriState getGlobalPrivacyState() {
        return globalPrivacyState;
    }

    public void setPower(Integer power) {
        this.setModified(this.power, power);
        this.power = power;
    }

    public void setDocsis(DOCSIS docsis) {
        // This is the only setter in this class that passes a property name to setModified.
        this.setModified(this.docsis, docsis, "docsis");
        this.docsis = docsis;
    }

    public UpstreamListDto getUpstreamList() throws DTOFindException {
        // Resolves the list by property name; the id is whatever setUpstreamListId stored.
        return (UpstreamListDto) getPropertyValue(UPSTREAM_LIST);
    }

    public void setUpstreamListId(Integer upstreamListId) {
        // Stores the id in the shared value store, with no setModified call in this method.
        putObjectValue(UPSTREAM_LIST, upstreamListId);
    }

    public void setUpgradeFile(String upgradeFile) {
        this.setModified(this.upgradeFile, upgradeFile);
        this.upgradeFile = upgradeFile;
    }

    public NMAccessListDto getNMAccessList() throws DTOFindException {
        return (NMAccessListDto) getPropertyValue(NM_ACCESS_LIST);
    }

    public void setNmAccessListId(Integer nmAccessListId) {
        putObjectValue(NM_ACCESS_LIST, nmAccessListId);
    }

    public LLCListDto getLLCList() throws DTOFindException {
        return (LLCListDto) getPropertyValue(LLC_LIST);
    }

    public void setLlcListId(Integer llcListId) {
        putObjectValue(LLC_LIST, llcListId);
    }

    public FilterListDTO getIPFilterList() throws DTOFindException {
        // Named for an IP filter list, but reads the same FILTER_LIST property as getIpFilterId.
        return (FilterListDTO) getPropertyValue(FILTER_LIST);
    }

    public void setIpFilterId(Integer ipFilterId) {
        putObjectValue(FILTER_LIST, ipFilterId);
    }

    public void setGlobalPrivacyState(TriState globalPrivacyState) {
        this.setModified(this.globalPrivacyState, globalPrivacyState);
        this.globalPrivacyState = globalPrivacyState;
    }

    public void updateConfigFileOption() throws BrariTroException {
        // Delegates to the base implementation with the fixed arguments "cmts" and "md5".
        super.updateConfigFileOption("cmts", "md5");
    }
}
