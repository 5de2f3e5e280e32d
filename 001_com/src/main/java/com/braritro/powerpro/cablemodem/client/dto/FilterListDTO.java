/*
 * Holds a named filter list with a description, a default-control flag and its filter entries,
 * recording each change through setModified.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;

import java.util.List;

@ServerLoader("FiltersListLoaderLocal")
public class FilterListDTO extends IntegerIdDTO {

    private String name;
    private String description;
    private boolean defaultControl;
    /**
     * Null until setFilterList is called; no list is created here.
     */
    private List<FiltersDto> filterList;

    public boolean isDefaultControl() {
        return defaultControl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.setModified(this.name, name, "name");
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.setModified(this.description, description, "description");
        this.description = description;
    }

    public void setDefaultControl(boolean defaultControl) {
        this.setModified(this.defaultControl, defaultControl, "defaultControl");
        this.defaultControl = defaultControl;
    }

    /**
     * @doc.field Filters.objectList
     * @doc.type list
     * @doc.desc list of filters
     */
    public List<FiltersDto> getFilterList() {
        // Returns the stored list itself rather than a copy, so edits made through it go through
        // no setModified call in this class.
        return filterList;
    }

    public void setFilterList(List<FiltersDto> filterList) {
        // Calls the name-only setModified with no old value to compare, unlike the other setters
        // here.
        this.setModified("filterList");
        this.filterList = filterList;
    }

    public String toString() {
        // Returns null when no name has been set.
        return name;
    }
}
