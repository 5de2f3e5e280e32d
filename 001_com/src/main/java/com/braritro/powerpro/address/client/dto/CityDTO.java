/*
 * One city entry that knows its municipality only by an id stored under the public MunicipalityDTO
 * key. The municipality object is fetched through getPropertyValue. Names are required, cities
 * sort by municipality then name, and getFullName walks up from city through municipality to
 * region.
 */
package com.braritro.powerpro.address.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.base.NamedItem;
import com.braritro.framework.util.client.StringUtil;
import com.braritro.powerpro.address.client.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

@ServerLoader("PowerPro/CityLoader/local")
public class CityDTO extends IntegerIdDTO implements Comparable<CityDTO>, NamedItem<Integer> {
    private static final String NAME2 = "name";
    private static final String COMMA = ", ";
    private String name;
    private String description;

    public static final String MunicipalityDTO = "MunicipalityDTO";

    public CityDTO() {
        registerProperty(MunicipalityDTO.class, MunicipalityDTO, false);
    }

    /**
     * A value for which StringUtil.isEmpty holds is rejected with a PropertyVetoException carrying
     * a localized message and an event with the old and proposed name. The name then stays as it
     * was and setModified is not called.
     */
    public void setName(String value) throws PropertyVetoException {
        if (StringUtil.isEmpty(value)) {
            throw new PropertyVetoException(Messages.getString("CityDTO.0"), //$NON-NLS-1$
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

    public void setMunicipalityId(Integer municipalityId) {
        putObjectValue(MunicipalityDTO, municipalityId);
    }


    @Override
    public String getDescription() {
        return description;
    }

    public Integer getMunicipalityId() {
        return (Integer) getObjectValue(MunicipalityDTO);
    }

    /**
     * Joins three names with ", ", e.g. city "A" in municipality "B" of region "C" gives "A, B,
     * C". Both the municipality and its region must be loadable for this to work.
     */
    public String getFullName() {
        return name + COMMA
                + getMunicipality().getName() + COMMA
                + getMunicipality().getRegion().getName();
    }

    public MunicipalityDTO getMunicipality() {
        return (MunicipalityDTO) getPropertyValue(MunicipalityDTO);
    }

    /**
     * Municipality order decides first, but only when this city has a municipality id. A tie or a
     * missing id falls back to the name.
     */
    @Override
    public int compareTo(CityDTO citydto) {
        int result = 0;
        if (getMunicipalityId() != null) {
            result = getMunicipality().compareTo(citydto.getMunicipality());
        }

        if (result == 0) {
            result = name.compareTo(citydto.name);
        }

        return result;
    }

    @Override
    public String toString() {
        return name;
    }

}
