package com.braritro.powerpro.network.client;

import javax.ejb.FinderException;

/**
 * Interface to get service priority.
 */
public interface ServicePriority {
    /**
     * A lower value means a higher priority.
     */
    int getServicePriority(Integer serviceId) throws FinderException;
}
