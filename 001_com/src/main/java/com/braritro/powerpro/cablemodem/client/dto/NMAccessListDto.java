/*
 * Groups NMAccessDTO entries under a name and a description. The set is private and changes only
 * through the add, remove and replace methods, which call setModified.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

@ServerLoader(value = "NMAccessListLoaderLocal")
public class NMAccessListDto extends IntegerIdDTO {

    private String name;
    private String description;
    private HashSet<NMAccessDTO> nmAccessSet = new HashSet<NMAccessDTO>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.setModified(this.name, name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.setModified(this.description, description);
        this.description = description;
    }

    public void addNMAccess(NMAccessDTO NMAccessDTO) {
        // Membership follows NMAccessDTO's equals and hashCode; adding an entry that is already
        // present changes nothing and skips setModified.
        if (!nmAccessSet.contains(NMAccessDTO)) {
            setModified();
            nmAccessSet.add(NMAccessDTO);
        }
    }

    public void removeNMAccess(NMAccessDTO NMAccessDTO) {
        if (nmAccessSet.remove(NMAccessDTO))
            setModified();
    }

    public Set<NMAccessDTO> getNmAccessSet() {
        // Returns a shallow copy, so adding to it or removing from it leaves this set unchanged,
        // while the entries themselves are shared.
        return (Set<NMAccessDTO>) nmAccessSet.clone();
    }

    public void setNmAccessSet(Collection<NMAccessDTO> nmAccessDTOs) {
        // Copies the collection, so duplicates collapse and later changes to the argument have no
        // effect; a null collection throws NullPointerException. setModified is called even when
        // the contents are the same.
        nmAccessSet = new HashSet<NMAccessDTO>(nmAccessDTOs);
        setModified();
    }

    public String toString() {
        return name;
    }

}
