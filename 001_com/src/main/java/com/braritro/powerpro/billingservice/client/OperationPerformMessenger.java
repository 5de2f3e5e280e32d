/*
 * A DefaultOperationMessenger that carries the contract row an operation acts on, plus a success
 * flag.
 */
package com.braritro.powerpro.billingservice.client;

import com.braritro.powerpro.billingservice.client.dto.ContractRowDTO;
import com.braritro.powerpro.servicebase.client.DefaultOperationMessenger;

public class OperationPerformMessenger extends DefaultOperationMessenger {
    public OperationPerformMessenger(ContractRowDTO rowDto) {
        this.rowDto = rowDto;
    }
    /**
     * Starts false; field initializers run before the constructor body, whatever their order in
     * the source.
     */
    private boolean successful = false;

    private ContractRowDTO rowDto;

    public boolean isSuccessful() {
        return successful;
    }

    public ContractRowDTO getRowDto() {
        return rowDto;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
