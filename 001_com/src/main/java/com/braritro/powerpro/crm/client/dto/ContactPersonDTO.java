/*
 * Person who acts as a contact for a company client, linked to that firm by id and tagged with a
 * set of contact types.
 */
package com.braritro.powerpro.crm.client.dto;

import com.braritro.framework.client.base.DTOSet;
import com.braritro.framework.client.exception.DTOFindException;

public class ContactPersonDTO extends PhysicalPersonDTO {
	private static final String FIRM="Firm"; //$NON-NLS-1$
	
	/**
	 * Contact types owned by this person and edited in place through getContactTypes.
	 */
	private DTOSet<ContactTypeDTO, Integer> contactTypes = new DTOSet<ContactTypeDTO, Integer>(ContactTypeDTO.class, this);
	/**
	 * Resolves the firm by passing the id stored by setFirmId together with the Firm key.
	 */
	public OfficialPersonClientDTO getFirm() throws DTOFindException {
		return (OfficialPersonClientDTO) getPropertyValue(FIRM, getFirmId());
	}
	
	public ContactPersonDTO() {
		registerProperty(OfficialPersonClientDTO.class, FIRM,false);
	}
	
	
	public Integer getFirmId() {
		return ( Integer) getObjectValue(FIRM);
	}

	public DTOSet<ContactTypeDTO, Integer> getContactTypes() {
		return contactTypes;
	}

	/**
	 * @param firmId the id of the official person client
	 */
	public void setFirmId(Integer firmId) {
		putObjectValue(FIRM, firmId);
	}
}
