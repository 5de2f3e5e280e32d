/*
 * Event payload that wraps a list of Lease objects and exposes it through the Lombok-generated
 * getter.
 */
package com.braritro.powerpro.gateway.lease;

import java.util.List;

import lombok.Data;

@Data
public class MultipleLeaseActivated {
        private final List<Lease> leases;
        
        public MultipleLeaseActivated(List<Lease> leases) {
                this.leases = leases;
        };
}
