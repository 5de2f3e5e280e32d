package com.braritro.powerpro.client;

import java.io.Serializable;

/**
 * Interval returned by ClientManager.getAllIntervals; no member is read on the client.
 */
public class IntInterval implements Serializable {
}
