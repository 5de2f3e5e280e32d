/*
 * Client search filter for firms, holding a firm name, bulstat and VAT number on top of the group
 * flag from ClientDFO.
 */
package com.braritro.powerpro.crm.client.dfo;

public class ClientByOfficialPersonDFO extends ClientDFO {
    private String firmName;
    private String bulstat;
    private String vatNumber;
    
    public String getBulstat() {
        return bulstat;
    }
    
    /**
     * Each setter returns this so calls can be chained, e.g. new
     * ClientByOfficialPersonDFO().setFirmName(n).setBulstat(b); any field left unset stays null.
     */
    public ClientByOfficialPersonDFO setBulstat(String aBulstat) {
        this.bulstat = aBulstat;
        return this;
    }
    
    public ClientByOfficialPersonDFO setVatNumber(String aVatNumber) {
        this.vatNumber = aVatNumber;
        return this;
    }
    
    public ClientByOfficialPersonDFO setFirmName(String aName) {
        this.firmName = aName;
        return this;
    }
    
    public String getFirmName() {
        return firmName;
    }
    
    public String getVatNumber() {
        return vatNumber;
    }
}
