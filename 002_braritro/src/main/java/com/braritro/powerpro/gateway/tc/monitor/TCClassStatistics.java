package com.braritro.powerpro.gateway.tc.monitor;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Sent bytes and packets of one tc class, as read from "tc -s class show".
 */
@Getter
@AllArgsConstructor
public class TCClassStatistics {
	/**
	 * Counters are long, since byte totals can exceed the int range.
	 */
	private final long bytes;
	private final long packets;
	private final String handle;
}
