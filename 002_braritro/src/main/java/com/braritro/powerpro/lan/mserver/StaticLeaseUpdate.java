/*
 * Gateway request giving a lease's static IP, MAC, service id and row identifier, with inherited
 * fields included in Lombok equality.
 */
package com.braritro.powerpro.lan.mserver;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StaticLeaseUpdate extends GatewayRequest {
    private Long leaseId;
    private String staticIp;
    private String mac;
    private Integer serviceId;
    private String rowIdentifier;
}
