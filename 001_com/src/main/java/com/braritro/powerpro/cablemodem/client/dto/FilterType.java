package com.braritro.powerpro.cablemodem.client.dto;

/**
 * Describes filter types.
 *
 * @doc.use Instances of this class may be used for setting device's filtering type.
 */
public enum FilterType {

    /**
     * Filter type, according to which the device does not do filtering at all.
     */
    NO_FILTER,
    /**
     * Filter type, according to which the device fulfils MAC filtering only.
     */
    MAC,
    /**
     * Filter type, according to which the device fulfils IP filtering only.
     */
    IP,
    /**
     * Filter type, according to which the device fulfils both IP & MAC filtering.
     */
    MAC_AND_IP;

    /**
     * This method returns string representation of this class instances.
     */
    public String toString() {
        // Returns display labels; name() still gives the constant name, so use that where an
        // identifier is needed.
        switch (this) {
            case NO_FILTER:
                return "No filtering";
            case MAC:
                return "MAC filter";
            case IP:
                return "IP filter";
            case MAC_AND_IP:
                return "MAC & IP";
        }
        // Cannot be reached while every constant has its own case; a new constant without a case
        // would print as null.
        return null;
    }
}
