/*
 * Contract record with a number and a date, linked by id to a client and to a physical person,
 * each resolved to its DTO on demand. The person link follows the set-id-then-setProperty pattern,
 * while the client link is set by id only.
 */
package com.braritro.powerpro.crm.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.framework.util.client.DateUtils;
import com.braritro.powerpro.crm.client.Messages;

@ServerLoader("ContractLoaderLocal")
public class ContractDTO extends HistoryDTO{
	private static final String PERSON = "person"; //$NON-NLS-1$

	private static final String CLIENT = "client"; //$NON-NLS-1$
	
	private String contractNumber;
	private Long contractDate;
	
	/**
	 * Registers both links so their ids and objects can be stored and resolved under the client
	 * and person keys.
	 */
	public ContractDTO() {
		registerProperty(ClientDto.class, CLIENT, false);
		registerProperty(PhysicalPersonDTO.class, PERSON, true);
	}
	
	/**
	 * @return the contractNumber
	 */
	public String getContractNumber() {
		return contractNumber;
	}

	/**
	 * @param contractNumber the contractNumber to set
	 */
	public void setContractNumber(String contractNumber) {
		setModified(this.contractNumber, contractNumber, "contractNumber"); //$NON-NLS-1$
		this.contractNumber = contractNumber;
	}
	/**
	 * The cast is unchecked: the caller picks the client subtype, and a mismatch shows up as a
	 * ClassCastException where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ClientDto> T getClient() throws DTOFindException {
		return (T) getPropertyValue(CLIENT);
	}
	
	public Integer getClientId() {
		return (Integer) getObjectValue(CLIENT);
	}

	
	public Long getContractDate() {
		return contractDate;
	}

	/**
	 * @param contractDate the contractDate to set
	 */
	public void setContractDate(Long contractDate) {
		setModified(this.contractDate, contractDate, "contractDate"); //$NON-NLS-1$
		this.contractDate = contractDate;
	}

	/**
	 * @param clientId the id of the client to set
	 */
	public void setClientId(Integer clientId) {
		putObjectValue(CLIENT, clientId);
	}

	@Override
	public String toString() {
		return contractNumber;
	}

	/**
	 * Joins the number and the short date with a slash. With no date, a localized placeholder
	 * takes its place, so number 15 without a date gives 15/ followed by the placeholder. A null
	 * number prints as null.
	 */
	public String getFullContractNumber() {
		return String.format("%1$s/%2$s", contractNumber, contractDate!=null?DateUtils.getShortDate(contractDate):Messages.getString("ContractDTO.0")); //$NON-NLS-1$ //$NON-NLS-2$
	}

    public Integer getPersonId() {
        return (Integer) getObjectValue(PERSON);
    }
    
    public void setPersonId(Integer personId) {
        putObjectValue(PERSON, personId);
    }
	
    public PhysicalPersonDTO getPerson() throws DTOFindException {
        return (PhysicalPersonDTO) getPropertyValue(PERSON);
    }
    
    /**
     * Stores the person id first and then passes it with the object to setProperty so both agree;
     * null clears the id.
     */
    public void setPerson(PhysicalPersonDTO personDto) {
        if (personDto != null) {
            setPersonId(personDto.getId());
        } else {
            setPersonId(null);
        }
        setProperty(PERSON, getPersonId(), personDto);
    }
}
