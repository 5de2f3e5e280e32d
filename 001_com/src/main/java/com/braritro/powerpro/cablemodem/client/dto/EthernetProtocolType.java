package com.braritro.powerpro.cablemodem.client.dto;

/**
 * Describes Ethernet protocol type.
 *
 * @doc.use Instances of this class can be used as values for ethernet protocol setting in the classifier.
 * @doc.see Classifier
 */
public enum EthernetProtocolType {

    /**
     * Identifies no value for Byte1 and Byte2 parameters.
     */
    NONE,
    /**
     * The value for Byte1 and Byte2 parameters represents a hex ethernet type value.
     */
    ETHER_TYPE,
    /**
     * The value for Byte1 and Byte2 parameters represents hex LLC DSAP type value (802.2)
     */
    DSAP,
    /**
     * No value for Byte1 and Byte2 parameters. The classifier identifies that ethrenet packet has MAC address in the bytes
     * of the MAC header corresponding to the Source address field (Classifier).
     */
    MAC,
    /**
     * All active protocol types for this classifier rule this value for the field will match for packets.
     */
    ALL,
    /**
     * No value for Byte1 and Byte2 parameters. The classifier matches the classifier non-protocol MAC parameters specified
     * only to non-IP packets. The non-IP packets classification will not occur if this value is used.
     */
    NULL

}
