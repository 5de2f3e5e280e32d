/*
 * Extends SNMPNetworkDeviceDto with an owned list of the services a server runs.
 * findServicesByName filters that list by the name of each service's network service.
 */
package com.braritro.powerpro.internet.client.dto;

import com.braritro.framework.client.base.DTOFinderListener;
import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;
import com.braritro.framework.client.exception.DTOFindException;

import java.util.Collection;

public class InetServerDTO extends SNMPNetworkDeviceDto {

    private DTOList<InetServerServicesDTO, Integer> services = new DTOListImpl<InetServerServicesDTO, Integer>(InetServerServicesDTO.class, this, true);

    public DTOList<InetServerServicesDTO, Integer> getServices() {
        return services;
    }

    public Collection<InetServerServicesDTO> findServicesByName(final String serviceName) throws DTOFindException {
        return services.findElements(new DTOFinderListener<InetServerServicesDTO>() {
            @Override
            public boolean isValid(InetServerServicesDTO dto) throws DTOFindException {
                // Each element's net service is loaded through getNetService, which can throw
                // DTOFindException. The name match is a case-sensitive equals, and a service whose
                // name is null throws NullPointerException.
                return dto.getNetService().getName().equals(serviceName);
            }
        });
    }
}
