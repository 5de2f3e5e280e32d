/*
 * Holds a ping result for one lease and address; equality ignores inherited GatewayResponse
 * fields.
 */
package com.braritro.powerpro.lan.mserver;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class ArpPingResponse extends GatewayResponse {

	private String pingResponse;
	private Integer leaseId;
	private String ipAddress;

}
