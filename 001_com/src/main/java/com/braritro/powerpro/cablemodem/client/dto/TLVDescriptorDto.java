package com.braritro.powerpro.cablemodem.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.powerpro.internet.client.TLVType;

/**
 * Represents the Type Length Value coding method descriptor
 */
@ServerLoader("TLVDescriptorLoaderLocal")
public class TLVDescriptorDto extends IntegerIdDTO {
    /**
     * The TLV name
     */
    private String name;
    /**
     * The TLV description
     */
    private String description;
    /**
     * The TLV code
     */
    private Integer code;

    private TLVType type;

    public TLVDescriptorDto() {
    }

    public TLVType getType() {
        return type;
    }

    public String getComplexName() {
        // Name followed by the code in brackets, e.g. name "Foo" and code 12 give "Foo(12)"; a
        // null code prints as "null".
        return String.format("%1$s(%2$d)", name, code);
    }

    /**
     * The TLV name
     *
     * @return The name of the TLV
     */
    public String getName() {
        return name;
    }

    /**
     * The TLV description
     *
     * @return The description of the TLV
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the TLV code
     *
     * @param code The TLV code
     */
    public void setCode(Integer code) {
        setModified(this.code, code);
        this.code = code;
    }

    public void setType(TLVType type) {
        setModified(this.type, type);
        this.type = type;
    }

    /**
     * Sets the TLV name
     *
     * @param name The name of the TLV
     */
    public void setName(String name) {
        setModified(this.name, name);
        this.name = name;
    }

    /**
     * Sets the TLV description
     *
     * @param description The description of the TLV
     */
    public void setDescription(String description) {
        setModified(this.description, description);
        this.description = description;
    }

    /**
     * The TLV code
     *
     * @return The TLV code
     */
    public Integer getCode() {
        return code;
    }

    /**
     * Calculates the hash code of the TLV descriptor
     *
     * @return The hash code
     */
    @Override
    public int hashCode() {
        int result = 17;
        // An unset code adds 0 to the hash; equals is not overridden, so equal
        // codes do not make two descriptors equal.
        result = 37 * result + (code == null ? 0 : code.hashCode());
        return result;
    }


    @Override
    public String toString() {
        // Prints null parts as "null", e.g. "Foo, 12, null" while no type is set.
        return name + ", " + code + ", " + type;
    }
}
