/*
 * Gateway request with ARP ping settings for one lease and address, with pingCount starting at 5.
 * Lombok equality ignores inherited GatewayRequest fields, but toString includes them.
 */
package com.braritro.powerpro.lan.mserver;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class ArpPingPacket extends GatewayRequest {

	@Getter
	@Setter
	private Integer timeout;
	@Getter
	@Setter
	private Long minWaitTime;
	@Getter
	@Setter
	private Integer pingCount = 5;
	@Getter
	@Setter
	private Integer leaseId;
	@Getter
	@Setter
	private String ipAddress;
	@Getter
	@Setter
	private boolean pingState;

}
