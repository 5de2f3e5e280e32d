/*
 * Serializable bean of a lease's id, row, MAC, IP and service id, with Lombok accessors, equals
 * and both constructors.
 */
package com.braritro.powerpro.lan.mserver;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One lease as reported in a LeaseUpdateRequest.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LeaseDetails implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long leaseId;
    private String rowIdentifier;
    private String mac;
    private String ip;
    private Integer serviceId;
}
