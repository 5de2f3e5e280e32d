/*
 * Abstract base for clients that adds a file, a number, banking codes, group membership and a
 * correspondence address on top of person data. Subclasses decide where the constant address,
 * phones, notes and country are kept, so callers use one interface for both kinds of client. Plain
 * fields pass through setModified before they are assigned. Linked records are kept as an id plus
 * an object resolved under a property key.
 */
package com.braritro.powerpro.crm.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.address.client.dto.CountryDto;
import com.braritro.powerpro.crm.client.ClientType;

@ServerLoader("ClientLoaderLocal")
public abstract class ClientDto extends PhysicalPersonDTO{
	private String clientFile;
	
	/**
	 * Group membership set owned by this client; getClientGroups returns this field itself, so
	 * callers edit the set in place.
	 */
	private DTOSet<ClientGroupDTO, Integer> clientGroups = new DTOSet<ClientGroupDTO, Integer>(ClientGroupDTO.class, this);
	private String number;
	private boolean visibleByNumber;
	private String IBAN; 
	private String BIC;
	private static final String CorespondenceAddress = "CorespondenceAddress";

	public abstract AddressDTO getConstAddress() throws DTOFindException;
	public abstract void setConstAddress(AddressDTO address);
	public abstract Integer getConstAddressId();
	public abstract void setConstAddressId(Integer address);
	
	public abstract String getPhones();
	public abstract String getNotes();
	
	public abstract void setNotes(String aNotes);
	public abstract void setPhones(String aPhones);
	
	public abstract CountryDto getCountry() throws DTOFindException;
	public abstract void setCountryId(Integer aValue);
	public abstract Integer getCountryId();
	/**
	 * Each concrete subclass returns a fixed constant.
	 */
	public abstract ClientType getClientType();
	
	public Integer getCorespondenceAddressId() {
		return (Integer) getObjectValue(CorespondenceAddress);
	}


	public void setCorespondenceAddressId(Integer corespondenceAddressId) {
		putObjectValue(CorespondenceAddress,  corespondenceAddressId);
	}


	public AddressDTO getCorespondenceAddress() throws DTOFindException  {
	    return  getPropertyValue(CorespondenceAddress);
	}


	/**
	 * Stores the id first and then passes that same id with the object to setProperty, so the two
	 * agree; a null address sets the id to null and passes null.
	 */
	public void setCorespondenceAddress(AddressDTO address) {
		if (address != null) {
			setCorespondenceAddressId(address.getId());
		} else {
			setCorespondenceAddressId(null);
		}
		
		setProperty(CorespondenceAddress, getCorespondenceAddressId(), address);
	}

	protected ClientDto() {
		// Registers the correspondence address link that the id and object accessors read and
		// write.
		registerProperty(AddressDTO.class, CorespondenceAddress);
	}

	public String getClientFile() {
		return clientFile;
	}
	public void setClientFile(String clientFile) {
		setModified(this.clientFile, clientFile, "clientFile");
		this.clientFile = clientFile;
	}
	public DTOSet<ClientGroupDTO, Integer> getClientGroups() {
		return clientGroups;
	}
	public void setNumber(String num) {
		setModified(number, num, "number");
		number = num;
	}
	
	public void setIBAN(String IBAN) {
		setModified(this.IBAN, IBAN, "IBAN");
		this.IBAN = IBAN;
	}
	
	public void setBIC(String BIC) {
		setModified(this.BIC, BIC, "BIC");
		this.BIC = BIC;
	}
	
	public void setVisibleByNumber(boolean number) {
		setModified(visibleByNumber, number, "visibleByNumber");
		this.visibleByNumber = number;
	}

	public boolean isVisibleByNumber() {
		return visibleByNumber;
	}

	public String getNumber() {
		return number;
	}

	public String getIBAN() {
		return IBAN;
	}
	
	public String getBIC(){
		return BIC;
	}

	/**
	 * Shows the client number, which is null until setNumber is called.
	 */
	@Override
	public String toString() {
		return number;
	}
	
	
}
