/*
 * Mutable key that pairs a row identifier with a numeric service id and holds a list of active
 * leases. Equality and hashing use only the row identifier and the service id, so the lease list
 * can change without moving the object in a hash set or map.
 */
package com.braritro.powerpro.gateway.lease;

import java.util.ArrayList;
import java.util.List;

public class ServiceBinding {
        private String rowIdentifier;
        private int serviceId;
        private List<Lease> activeLeases = new ArrayList<>();
        
        public ServiceBinding() {
                
        }
        
        public ServiceBinding(String rowIdentifier, int serviceId) {
                this.rowIdentifier = rowIdentifier;
                this.serviceId = serviceId;
        }
        
        /**
         * rowIdentifier must be set before equals or hashCode is called, because both dereference
         * it.
         */
        @Override
        public boolean equals(Object obj) {
                if (obj instanceof ServiceBinding) {
                        ServiceBinding that = (ServiceBinding)obj;
                        return (rowIdentifier.equals(that.rowIdentifier) && serviceId == that.serviceId);
                }
                return false;
        }
        
        public List<Lease> getActiveLeases() {
                return activeLeases;
        }
        
        public String getRowIdentifier() {
                return rowIdentifier;
        }
        
        public int getServiceId() {
                return serviceId;
        }
        
        @Override
        public int hashCode() {
                // Both parts are scaled by 17 and the arithmetic wraps on overflow; for row "A"
                // (hash 65) and service 2 this gives 65*17 + 2*17 + 37 = 1176.
                return rowIdentifier.hashCode() * 17 + serviceId * 17 + 37;
        }
        
        public void setRowIdentifier(String rowIdentifier) {
                this.rowIdentifier = rowIdentifier;
        }
        
        public void setServiceId(int serviceId) {
                this.serviceId = serviceId;
        }
}
