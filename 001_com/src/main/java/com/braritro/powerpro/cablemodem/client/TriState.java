package com.braritro.powerpro.cablemodem.client;

/**
 * This enum designed to implement tri-state semantic. You intended to use such
 * properties when you are unsure about actual state of an object/system attribute.
 */
public enum TriState {
	/**
	 * UNKNOWN is a distinct value, so it must not be treated as either ENABLED or DISABLED.
	 */
	DISABLED, ENABLED, UNKNOWN
}
