/*
 * One street entry that, unlike the city, municipality and region entries, extends HistoryDTO. It
 * holds a name, a description, a street type, and its city as an id under the CityDto key. Names
 * must contain non-blank text, streets sort by city, name and type, and toString shows the type
 * before the name.
 */
package com.braritro.powerpro.address.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.NamedItem;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.powerpro.address.client.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

@ServerLoader("PowerPro/StreetLoader/local")
public class StreetDTO extends HistoryDTO implements Comparable<StreetDTO>, NamedItem<Integer> {
    private static final String NAME2 = "name";
    private String name;
    private String description;
    private String streetType;

    private static final String CityDto = "CityDto";

    public StreetDTO() {
        registerProperty(CityDTO.class, CityDto, false);
    }

    /**
     * Checks the value itself rather than through StringUtil. Null, or a value that trims to
     * nothing such as "   ", is vetoed with a localized message, and the name is left unchanged.
     */
    public void setName(String value) throws PropertyVetoException {
        if (value == null || value.trim().length() == 0) {
            throw new PropertyVetoException(Messages.getString("StreetDTO.0"), //$NON-NLS-1$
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

    @Override
    public String getDescription() {
        return description;
    }

    public CityDTO getCity() throws DTOFindException {
        return (CityDTO) getPropertyValue(CityDto);
    }

    public void setStreetType(String type) {
        setModified(streetType, type, "streetType");
        this.streetType = type;
    }

    public void setCityId(Integer cityId) {
        putObjectValue(CityDto, cityId);
    }

    public String getStreetType() {
        return streetType;
    }

    public Integer getCityId() {
        return (Integer) getObjectValue(CityDto);
    }

    /**
     * City order is always consulted first, with no id check, then name, then street type. A
     * DTOFindException from loading a city is rethrown inside a RuntimeException because compareTo
     * allows no checked exceptions.
     */
    @Override
    public int compareTo(StreetDTO street) {
        int result = 0;
        try {
            result = getCity().compareTo(street.getCity());
        } catch (DTOFindException ex) {
            throw new RuntimeException(ex);
        }
        if (result == 0) {
            result = name.compareTo(street.name);
        }

        if (result == 0) {
            result = streetType.compareTo(street.streetType);
        }
        return result;
    }

    /**
     * Street type comes first, e.g. type "Ave" and name "Main" give "Ave, Main".
     */
    @Override
    public String toString() {
        return streetType + ", " + name; //$NON-NLS-1$
    }

}
