/*
 * A country entry with an Integer id and only a change-tracked name, which serves as its text, its
 * sort key and its display; getDescription always returns null.
 */
package com.braritro.powerpro.address.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.base.NamedItem;

@ServerLoader("PowerPro/CountryLoader/local")
public class CountryDto extends IntegerIdDTO implements Comparable<CountryDto>, NamedItem<Integer> {
    private String name;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Case-sensitive String order of names.
     */
    @Override
    public int compareTo(CountryDto countryDto) {
        return name.compareTo(countryDto.name);
    }

    @Override
    public String getDescription() {
        return null;
    }
}
