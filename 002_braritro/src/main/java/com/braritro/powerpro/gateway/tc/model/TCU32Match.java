package com.braritro.powerpro.gateway.tc.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One raw u32 match: "match SIZE VALUE MASK at AT".
 */
@Getter
@AllArgsConstructor
public class TCU32Match {
	private final String size;
	private final String value;
	private final String mask;
	/**
	 * Byte offset into the packet, as tc u32 reads it.
	 */
	private final int at;
}
