/*
 * Client that is a company: it keeps its own name, firm type, bulstat, VAT number, phones, notes,
 * country and registered address instead of using the inherited person data. The abstract
 * accessors of ClientDto map to these company fields, and the inherited person name stays
 * reachable through getMolName. Field setters record each change before assigning it. The address
 * is kept as an id plus an AddressDTO resolved under the companyAddress key.
 */
package com.braritro.powerpro.crm.client.dto;

import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.address.client.dto.CountryDto;
import com.braritro.powerpro.crm.client.ClientType;
import com.braritro.powerpro.crm.client.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

public class OfficialPersonClientDTO extends ClientDto {
	private String firmType;
	private String name;
	private String bulstat;
	private String vatNo;
	private String companyNotes, companyPhones;
	private Integer countryId;
	private static final String comapnyConstAddress = "companyAddress"; //$NON-NLS-1$
	/**
	 * Registers the company address link so the constant-address accessors can store and resolve
	 * it.
	 */
	public OfficialPersonClientDTO() {
		registerProperty(AddressDTO.class, comapnyConstAddress,true);
	}
	
	@Override
	public String getPhones() {
		return companyPhones;
	}
	
	@Override
	public String getNotes() {
		return companyNotes;
	}
	
	@Override
	public void setNotes(String notes) {
		setModified(companyNotes, notes, "notes"); //$NON-NLS-1$
		this.companyNotes = notes;
	}
	
	@Override
	public void setPhones(String phones) {
		setModified(companyPhones, phones, "phones"); //$NON-NLS-1$
		this.companyPhones = phones;
	}
	
	/**
	 * @return the firmType
	 */
	public String getFirmType() {
		return firmType;
	}
	
	/**
	 * @param type the firmType to set
	 */
	public void setFirmType(String type) {
		setModified(firmType, type, "firmType"); //$NON-NLS-1$
		this.firmType = type;
	}

	/**
	 * Overrides the inherited name to mean the company name, so code that shows a client by name
	 * shows the firm.
	 */
	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Returns the name held by the person part of this object, which getName no longer exposes.
	 */
	public String getMolName() {
		return super.getName();
	}

	/**
	 * A null or blank company name is vetoed with a localized message and leaves the current name
	 * unchanged.
	 */
	public void setName(String name) throws PropertyVetoException {
		if (name==null || name.trim().length()==0)
			throw new PropertyVetoException(Messages.getString("OfficialPersonClientDTO.0"), //$NON-NLS-1$
					new PropertyChangeEvent(this, "name", this.name,name));
		setModified(this.name, name, "name"); //$NON-NLS-1$
		this.name = name;
	}

	/**
	 * @return the bulstat
	 */
	public String getBulstat() {
		return bulstat;
	}

	/**
	 * @param bulstat the bulstat to set
	 */
	public void setBulstat(String bulstat) {
		setModified(this.bulstat, bulstat, "bulstat"); //$NON-NLS-1$
		this.bulstat = bulstat;
	}

	/**
	 * @return the vatNo
	 */
	public String getVatNo() {
		return vatNo;
	}

	/**
	 * @param vatNo the vatNo to set
	 */
	public void setVatNo(String vatNo) {
		// The change is recorded under the key vatId, not vatNo.
		setModified(this.vatNo, vatNo, "vatId"); //$NON-NLS-1$
		this.vatNo = vatNo;
	}

	@Override
	public String toString() {
		return name;
	}

    @Override
    public AddressDTO getConstAddress() throws DTOFindException {
        return getPropertyValue(comapnyConstAddress);
    }
    
    /**
     * Same order as for the correspondence address: the id is set first, then that id and the
     * object go to setProperty; a null address leaves the id null.
     */
    @Override
    public void setConstAddress(AddressDTO address) {
        if (address != null) {
            setConstAddressId(address.getId());
        } else {
            setConstAddressId(null);
        }
        
        setProperty(comapnyConstAddress, getConstAddressId(), address);
    }

    @Override
    public Integer getConstAddressId() {
        return (Integer) getObjectValue(comapnyConstAddress);
    }

    @Override
    public void setConstAddressId(Integer address) {
        putObjectValue(comapnyConstAddress, address);
    }
    
    /**
     * Resolves the country by passing the current countryId field together with the CompanyCountry
     * key.
     */
    @Override
    public CountryDto getCountry() throws DTOFindException {
    	return getPropertyValue("CompanyCountry", countryId); //$NON-NLS-1$
    }
    @Override
    public void setCountryId(Integer aValue) {
    	setModified(countryId, aValue, "countryId"); //$NON-NLS-1$
		this.countryId = aValue;
    }
    @Override
    public Integer getCountryId() {
    	return countryId;
    }
    
    /**
     * Fixed type constant for company clients.
     */
    @Override
    public ClientType getClientType() {
    	return ClientType.OfficialPerson;
    }
}
