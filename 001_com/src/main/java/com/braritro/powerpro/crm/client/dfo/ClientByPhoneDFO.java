/*
 * Client search filter by phone number; the phone is fixed at construction because no setter
 * exists.
 */
package com.braritro.powerpro.crm.client.dfo;

public class ClientByPhoneDFO extends ClientDFO {
    private String phone;

    public ClientByPhoneDFO(String aPhone) {
        this.phone = aPhone;
    }

    public String getPhone() {
        return phone;
    }
}
