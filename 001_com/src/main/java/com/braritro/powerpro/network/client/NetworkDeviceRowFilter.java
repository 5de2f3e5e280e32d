/*
 * Filter consulted by NetworkDeviceRowHelper: returning true drops a row before any selection, and
 * DTOFindException propagates to the caller.
 */
package com.braritro.powerpro.network.client;

import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.network.client.dto.NetDeviceRowsDto;

/**
 * Network device row filter.
 */
public interface NetworkDeviceRowFilter {
    boolean ignore(NetDeviceRowsDto devRow) throws DTOFindException;
}
