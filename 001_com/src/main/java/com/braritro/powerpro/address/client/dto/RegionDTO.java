/*
 * One region entry whose country is kept as an id under the country key. The CountryDto is fetched
 * on demand through getPropertyValue, which may throw DTOFindException. Name changes are
 * validated, and regions sort by country, then name, which closes the ordering chain used by
 * cities and municipalities.
 */
package com.braritro.powerpro.address.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.base.NamedItem;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.util.client.StringUtil;
import com.braritro.powerpro.address.client.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

@ServerLoader("PowerPro/RegionLoader/local")
public class RegionDTO extends IntegerIdDTO implements Comparable<RegionDTO>, NamedItem<Integer> {
    private static final String NAME = "name";
    private static final String COUNTRY = "country";
    private String name;
    private String description;

    public RegionDTO() {
        registerProperty(CountryDto.class, COUNTRY, false);
    }

    /**
     * Vetoes a value for which StringUtil.isEmpty holds, leaving the old name in place and
     * skipping setModified.
     */
    public void setName(String value) throws PropertyVetoException {
        if (StringUtil.isEmpty(value)) {
            throw new PropertyVetoException(Messages.getString("RegionDTO.2"), //$NON-NLS-1$
                    new PropertyChangeEvent(this, NAME, name, value));
        }

        setModified(name, value, NAME);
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

    @Override
    public String getDescription() {
        return description;
    }

    public CountryDto getCountry() throws DTOFindException {
        return (CountryDto) getPropertyValue(COUNTRY);
    }

    public void setCountryId(Integer countryId) {
        putObjectValue(COUNTRY, countryId);
    }

    public Integer getCountryId() {
        return (Integer) getObjectValue(COUNTRY);
    }

    /**
     * Country order decides first when a country id is set; otherwise names decide. compareTo
     * cannot throw a checked exception, so a DTOFindException from loading either country is
     * rethrown wrapped in a RuntimeException.
     */
    @Override
    public int compareTo(RegionDTO regionDto) {
        int result = 0;
        try {
            if (getCountryId() != null) {
                result = getCountry().compareTo(regionDto.getCountry());
            }
        } catch (DTOFindException ex) {
            throw new RuntimeException(ex);
        }
        if (result == 0) {
            result = name.compareTo(regionDto.name);
        }
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
