/*
 * Holds the settings of one upstream channel as a data object with an integer id. Each setter
 * passes the field's old value and the new value to the inherited setModified before it overwrites
 * the field. Objects sort by their index field, and their text form is the upstream name, so any
 * list or display that uses toString shows that name.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;

/**
 * The loader is named by a plain string, so the compiler does not check that name if it is renamed
 * elsewhere.
 */
@ServerLoader("UpstreamLoaderLocal")
public class UpstreamDto extends IntegerIdDTO implements Comparable<UpstreamDto> {

    private String description;
    /**
     * These numeric fields start with fixed defaults, so a new object carries non-null values
     * before any setter runs; description and upstreamName have no initializer and start as null.
     */
    private Integer index = 0;
    private String upstreamName;
    private Integer chanelWidth = 0;
    private Integer frequency = 0;
    private Integer modulationProfileIndex = 1;
    private Integer rangingBackOfStart = 2;
    private Integer rangingBackOfEnd = 10;
    private Integer txBackOfStart = 3;
    private Integer txBackOfEnd = 0;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        setModified(this.description, description);
        this.description = description;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        // setModified must run before the assignment, because afterwards this.index already holds
        // the new value and both arguments would be the same; every setter in this class keeps
        // this order.
        setModified(this.index, index);
        this.index = index;
    }

    public String getUpstreamName() {
        return upstreamName;
    }

    public void setUpstreamName(String upstreamName) {
        setModified(this.upstreamName, upstreamName);
        this.upstreamName = upstreamName;
    }

    public Integer getChanelWidth() {
        return chanelWidth;
    }

    public void setChanelWidth(Integer chanelWidth) {
        setModified(this.chanelWidth, chanelWidth);
        this.chanelWidth = chanelWidth;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        setModified(this.frequency, frequency);
        this.frequency = frequency;
    }

    public Integer getModulationProfileIndex() {
        return modulationProfileIndex;
    }

    public void setModulationProfileIndex(Integer modulationProfileIndex) {
        setModified(this.modulationProfileIndex, modulationProfileIndex);
        this.modulationProfileIndex = modulationProfileIndex;
    }

    public Integer getRangingBackOfStart() {
        return rangingBackOfStart;
    }

    public void setRangingBackOfStart(Integer rangingBackOfStart) {
        setModified(this.rangingBackOfStart, rangingBackOfStart);
        this.rangingBackOfStart = rangingBackOfStart;
    }

    public Integer getRangingBackOfEnd() {
        return rangingBackOfEnd;
    }

    public void setRangingBackOfEnd(Integer rangingBackOfEnd) {
        setModified(this.rangingBackOfEnd, rangingBackOfEnd);
        this.rangingBackOfEnd = rangingBackOfEnd;
    }

    public Integer getTxBackOfStart() {
        return txBackOfStart;
    }

    public void setTxBackOfStart(Integer txBackOfStart) {
        setModified(this.txBackOfStart, txBackOfStart);
        this.txBackOfStart = txBackOfStart;
    }

    public Integer getTxBackOfEnd() {
        return txBackOfEnd;
    }

    public void setTxBackOfEnd(Integer txBackOfEnd) {
        setModified(this.txBackOfEnd, txBackOfEnd);
        this.txBackOfEnd = txBackOfEnd;
    }

    public String toString() {
        // Returns null until setUpstreamName is called, because that field has no initial value.
        return upstreamName;
    }

    public int compareTo(UpstreamDto o) {
        // Orders by index in ascending order, so an index of 2 against 5 gives a negative result;
        // a null index on either side throws NullPointerException, and setIndex accepts null.
        return this.index.compareTo(o.index);
    }
}
