/*
 * Client that is a private person. Each ClientDto accessor for address, phones, notes and country
 * forwards to the matching person-level method inherited from PhysicalPersonDTO. The client view
 * and the person view therefore share one set of data, and the class adds no fields of its own.
 */
package com.braritro.powerpro.crm.client.dto;

import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.address.client.dto.CountryDto;
import com.braritro.powerpro.crm.client.ClientType;

public class PhysicalPersonClientDTO extends ClientDto {

    /**
     * Reading or setting the constant address here reads or changes the person's own constant
     * address.
     */
    @Override
    public AddressDTO getConstAddress() throws DTOFindException {
        return getPersonConstAddress();
    }
    
    @Override
    public void setConstAddress(AddressDTO dto) {
        setPersonConstAddress(dto);
    }

    @Override
    public Integer getConstAddressId() {
        return getPersonConstAddressId();
    }

    @Override
    public void setConstAddressId(Integer address) {
        setPersonConstAddressId(address);
    }

	@Override
    public String getPhones() {
        return getPersonPhones();
    }
	
	@Override
	public String getNotes() {
		return getPersonNotes();
	}
	
	@Override
	public void setNotes(String notes) {
		setPersonNotes(notes);
	}

	@Override
    public void setPhones(String phones)  {
        setPersonPhones(phones);
    }
	
	  @Override
	    public CountryDto getCountry() throws DTOFindException {
	        return getPersonCountry();
	    }
	    @Override
	    public void setCountryId(Integer aValue) {
	        setPersonCountryId(aValue);
	    }
	    @Override
	    public Integer getCountryId() {
	        return getPersonCountryId();
	    }
	    /**
	     * Fixed type constant, the counterpart of OfficialPerson returned by the company client.
	     */
	    @Override
        public ClientType getClientType() {
            return ClientType.Physicalperson;
        }
}
