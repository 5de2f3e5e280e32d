package com.braritro.powerpro.internet.client.dto;

import java.io.Serializable;

/**
 * Free address range returned by InternetManager.getAllFreeIps; no member is read on the client.
 */
public class IPRangeDTO implements Serializable {
}
