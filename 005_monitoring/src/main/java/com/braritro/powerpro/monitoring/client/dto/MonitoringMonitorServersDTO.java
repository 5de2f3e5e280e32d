/*
 * Adds a set of networks to an agent server, built for each instance from the InetNetworkDTO class
 * and this object.
 */
package com.braritro.powerpro.monitoring.client.dto;

import com.braritro.framework.client.base.DTOSet;
import com.braritro.powerpro.internet.client.dto.AgentServerDTO;
import com.braritro.powerpro.internet.client.dto.InetNetworkDTO;

public class MonitoringMonitorServersDTO extends AgentServerDTO {
    private DTOSet<InetNetworkDTO, Integer> networks = new DTOSet(InetNetworkDTO.class, this);

    public DTOSet<InetNetworkDTO, Integer> getNetworks(){
        return networks;
    }
}
