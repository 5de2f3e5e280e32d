/*
 * Serializable holder of three public byte arrays named sign, key and data.
 */
package com.braritro.framework.enterprise.client;

import java.io.Serializable;

public class LicenseFile implements Serializable {
    public byte[] sign;
    public byte[] key;
    public byte[] data;
}
