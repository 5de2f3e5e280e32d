/*
 * Holds a named list of upstream channels: a name and a description, both passed through
 * setModified when set, plus a set of UpstreamDto that is built with this list passed in; the name
 * is its text form.
 */
package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.base.IntegerIdDTO;

@ServerLoader("UpstreamListLoaderLocal")
public class UpstreamListDto extends IntegerIdDTO {
    private String name;
    private String description;
    private DTOSet<UpstreamDto, Integer> upstreams = new DTOSet<UpstreamDto, Integer>(UpstreamDto.class, this, true);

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

    public DTOSet<UpstreamDto, Integer> getUpstreams() {
        // Returns the field itself, so callers add and remove upstreams in place; the class has no
        // setter to swap the set.
        return upstreams;
    }

    public String toString() {
        return name;
    }
}
