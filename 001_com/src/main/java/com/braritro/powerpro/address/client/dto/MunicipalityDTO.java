/*
 * One municipality entry that links to its region through an id stored under the RegionDto key
 * registered in the constructor. The region object comes from getPropertyValue. Name changes are
 * validated, and municipalities sort by region, then name.
 */
package com.braritro.powerpro.address.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.base.NamedItem;
import com.braritro.framework.util.client.StringUtil;
import com.braritro.powerpro.address.client.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

@ServerLoader("PowerPro/MunicipalityLoader/local")
public class MunicipalityDTO extends IntegerIdDTO implements Comparable<MunicipalityDTO>, NamedItem<Integer> {
    private static final String NAME2 = "name";
    private String name;
    private String description;

    private static final String RegionDto = "RegionDTO";

    public MunicipalityDTO() {
        registerProperty(RegionDTO.class, RegionDto, false);
    }

    /**
     * An empty value per StringUtil.isEmpty is vetoed with a localized message and an event
     * holding the old and proposed name. The name is left untouched and nothing is marked
     * modified.
     */
    public void setName(String value) throws PropertyVetoException {
        if (StringUtil.isEmpty(value)) {
            throw new PropertyVetoException(Messages.getString("MunicipalityDTO.0"), //$NON-NLS-1$
                    new PropertyChangeEvent(this, NAME2, name, value));
        }

        setModified(name, value, NAME2);
        this.name = value;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setDescription(String value) {
        setModified(description, value, "description");
        this.description = value;
    }

    public void setRegionId(Integer regionId) {
        putObjectValue(RegionDto, regionId);
    }

    @Override
    public String getDescription() {
        return description;
    }

    public Integer getRegionId() {
        return (Integer) getObjectValue(RegionDto);
    }

    public RegionDTO getRegion() {
        return (RegionDTO) getPropertyValue(RegionDto);
    }

    /**
     * Region order decides first when this municipality has a region id, so two municipalities in
     * different regions order as their regions do. On a tie or a null id, names decide.
     */
    @Override
    public int compareTo(MunicipalityDTO municipalityDto) {
        int result = 0;
        if (getRegionId() != null) {
            result = getRegion().compareTo(municipalityDto.getRegion());
        }
        if (result == 0) {
            result = name.compareTo(municipalityDto.name);
        }
        return result;
    }

    @Override
    public String toString() {
        return name;
    }

}
