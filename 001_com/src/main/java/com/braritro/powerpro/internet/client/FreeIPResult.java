package com.braritro.powerpro.internet.client;

import java.io.Serializable;

/**
 * Result of InternetManager.getNextFreeIp; no member is read on the client.
 */
public class FreeIPResult implements Serializable {
}
