package com.braritro.powerpro.internet.client;

/**
 * Value type of a TLV descriptor; the code names no constant.
 */
public enum TLVType {
}
