/*
 * Pairs an IMessenger with an OperationConfigurationDTO so both travel as one event value;
 * getMessanger returns the messenger as given, and nothing can be changed after construction.
 */
package com.braritro.powerpro.billingservice.client;

import com.braritro.powerpro.billingservice.client.dto.OperationConfigurationDTO;
import com.braritro.powerpro.servicebase.client.IMessenger;

public class CheckConfigEventObject {
    private IMessenger messenger;
    private OperationConfigurationDTO configDto;

    public CheckConfigEventObject(IMessenger messenger, OperationConfigurationDTO configDto) {
        this.messenger = messenger;
        this.configDto = configDto;
    }

    public IMessenger getMessanger(){
        return messenger;
    }

    public OperationConfigurationDTO getConfigDto() {
        return configDto;
    }
}
