package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.history.HistoryDTO;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/***
 * Represents the service flow for the cable modems. Service flow contains the packet classifiers used by the service flow.
 * It contains the provisioned Qos(Quality of service) parameter set, the admitted Qos parameter set and the active Qos parameter set.
 *
 */

@ServerLoader
        ("ServiceFlowLoaderLocal")
public class ServiceFlowDTO extends HistoryDTO {
    /**
     * The name of the Service flow
     */
    private String name;
    /**
     * The string description of the Service flow
     */
    private String description;
    /**
     * The packet classes of the Service Flow
     */
    private Set<PktClassEntryDTO> pktClassEntries = new HashSet<PktClassEntryDTO>();
    /**
     * The active Qos parameter set of the Service Flow
     */
    private QosParamSetDTO activeQosParamSet;
    /**
     * The admitted Qos parameter set of the Service Flow
     */
    private QosParamSetDTO admittedQosParamSet;
    /**
     * The provisioned Qos parameter set of the Service Flow
     */
    private QosParamSetDTO provisionedQosParamSet;
    /**
     * Whether the active Qos parameter set is given by name
     */
    private boolean activeByName;
    /**
     * Whether the admitted Qos parameter set is given by name
     */
    private boolean admittedByName;
    /**
     * Whether the provisioned Qos parameter set is given by name
     */
    private boolean provisionedByName;
    /**
     * Define the direction of the Service Flow
     */
    private ServiceFlowDirection direction;
    /**
     * Whether the Service Flow is aggregatable
     */
    private boolean aggregatable;

    public ServiceFlowDTO() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        setModified(this.name, name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        setModified(this.description, description);
        this.description = description;
    }

    // Set-valued changes call setModified() with no arguments, since there is no single old and
    // new value to compare.
    public void clearPktClassEntries() {
        pktClassEntries.clear();
        setModified();
    }

    // Adding an entry already present leaves the set unchanged but still marks the flow modified.
    public void addPktClassEntry(PktClassEntryDTO pcktEntryDto) {
        pktClassEntries.add(pcktEntryDto);
        setModified();
    }

    public void removePktClassEntry(PktClassEntryDTO pcktEntryDto) {
        // Marks the flow modified only when the entry was really in the set.
        if (pktClassEntries.remove(pcktEntryDto)) {
            setModified();
        }
    }

    public Set<PktClassEntryDTO> getPktClassEntries() {
        // Returns a copy, so changes to the result never reach this flow; use the add, remove and
        // clear methods instead.
        return new HashSet<PktClassEntryDTO>(pktClassEntries);
    }

    public QosParamSetDTO getProvisionedQosParamSet() {
        return provisionedQosParamSet;
    }

    public boolean isProvisionedByName() {
        return provisionedByName;
    }

    public QosParamSetDTO getAdmittedQosParamSet() {
        return admittedQosParamSet;
    }

    public boolean isAdmittedByName() {
        return admittedByName;
    }

    public QosParamSetDTO getActiveQosParamSet() {
        return activeQosParamSet;
    }

    public boolean isActiveByName() {
        return activeByName;
    }

    public ServiceFlowDirection getDirection() {
        return direction;
    }

    public boolean isAggregatable() {
        return aggregatable;
    }

    public void setPktClassEntries(Collection<PktClassEntryDTO> pktClassEntrys) {
        // The old set is passed for change tracking before the field is replaced with a new
        // HashSet; a null argument throws NullPointerException when that set is built.
        setModified(pktClassEntries, pktClassEntrys);
        // Copies the argument, so later changes to the caller's collection do not affect this
        // flow.
        pktClassEntries = new HashSet<PktClassEntryDTO>(pktClassEntrys);
    }

    public void setProvisionedQosParamSet(QosParamSetDTO provisionedQosParamSet) {
        setModified(this.provisionedQosParamSet, provisionedQosParamSet);
        this.provisionedQosParamSet = provisionedQosParamSet;
    }

    public void setProvisionedByName(boolean provisionedByName) {
        setModified(this.provisionedByName, provisionedByName);
        this.provisionedByName = provisionedByName;
    }

    public void setAdmittedQosParamSet(QosParamSetDTO admittedQosParamSet) {
        setModified(this.admittedQosParamSet, admittedQosParamSet);
        this.admittedQosParamSet = admittedQosParamSet;
    }

    public void setAdmittedByName(boolean admittedByName) {
        setModified(this.admittedByName, admittedByName);
        this.admittedByName = admittedByName;
    }

    public void setActiveQosParamSet(QosParamSetDTO activeQosParamSet) {
        setModified(this.activeQosParamSet, activeQosParamSet);
        this.activeQosParamSet = activeQosParamSet;
    }

    public void setActiveByName(boolean activeByName) {
        setModified(this.activeByName, activeByName);
        this.activeByName = activeByName;
    }

    public void setDirection(ServiceFlowDirection direction) {
        setModified(this.direction, direction);
        this.direction = direction;
    }

    public void setAggregatable(boolean aggregatable) {
        setModified(this.aggregatable, aggregatable);
        this.aggregatable = aggregatable;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return name;
    }
}
