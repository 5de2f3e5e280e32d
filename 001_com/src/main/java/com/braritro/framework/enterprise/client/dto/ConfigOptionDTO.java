/*
 * Adds name and value strings to an IntegerIdDTO, reports edits through setModified, and compares
 * by the base identity plus both strings.
 */
package com.braritro.framework.enterprise.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

public class ConfigOptionDTO extends IntegerIdDTO {
    private String name;
    private String value;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        setModified(this.name, name, "name");
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        setModified(this.value, value, "value");
        this.value = value;
    }

    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ConfigOptionDTO)) return false;
        ConfigOptionDTO that = (ConfigOptionDTO) obj;
        // Also requires the base class's equality, then treats two null names or two null values
        // as equal.
        if (!super.equals(obj)) return false;
        if (that.name == null ? this.name != null : !that.name.equals(this.name)) return false;
        if (that.value == null ? this.value != null : !that.value.equals(this.value)) return false;
        return true;
    }

    public int hashCode() {
        // Combines the base hash and both strings with the 17/37 scheme, with null counting as 0,
        // so it mixes the same fields that equals checks.
        int result = 17;
        result = 37 * result + super.hashCode();
        result = 37 * result + (this.name == null ? 0 : this.name.hashCode());
        result = 37 * result + (this.value == null ? 0 : this.value.hashCode());
        return result;
    }

    public String toString() {
        StringBuffer returnStringBuffer = new StringBuffer(96);
        returnStringBuffer.append("[");
        returnStringBuffer.append(super.toString());
        // No separator is written between the parts: name a and value b end as "name:avalue:b]".
        returnStringBuffer.append("name:").append(name);
        returnStringBuffer.append("value:").append(value);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }

}
