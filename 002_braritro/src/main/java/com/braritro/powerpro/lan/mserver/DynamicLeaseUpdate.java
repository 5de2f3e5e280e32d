/*
 * Gateway request carrying one lease's address, MAC, service, row identifier and timeout. Lombok
 * adds accessors, a toString that includes inherited state, and equality over these fields only.
 */
package com.braritro.powerpro.lan.mserver;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class DynamicLeaseUpdate extends GatewayRequest {
	@Getter
	@Setter
	private Long leaseId;
	@Getter
	@Setter
	private String ipAddress;
	@Getter
	@Setter
	private String mac;
	@Getter
	@Setter
	private Integer serviceId;
	@Getter
	@Setter
	private String rowIdentifier;
	@Getter
	@Setter
	private long timeOut;

	public DynamicLeaseUpdate(Long leaseId, String ipAddress, String mac, Integer serviceId, String rowIdentifier, long timeOut) {
		this.leaseId = leaseId;
		this.ipAddress = ipAddress;
		this.mac = mac;
		this.serviceId = serviceId;
		this.rowIdentifier = rowIdentifier;
		this.timeOut = timeOut;
	}

	/**
	 * Leaves timeOut at 0 and every object field null until set.
	 */
	public DynamicLeaseUpdate() {
	}

}
