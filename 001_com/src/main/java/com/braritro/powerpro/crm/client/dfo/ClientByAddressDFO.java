/*
 * Client search filter keyed by an address; the AddressDFO is created eagerly and filled in place
 * through getAddress.
 */
package com.braritro.powerpro.crm.client.dfo;

import com.braritro.powerpro.address.client.dfo.AddressDFO;

public class ClientByAddressDFO extends ClientDFO {
    private AddressDFO address = new AddressDFO();

    public AddressDFO getAddress() {
        return address;
    }
}
