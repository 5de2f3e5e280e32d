/*
 * Describes one dependency of a contract row on a required row, a required contract and a required
 * service, valid over an optional time window and grouped by a group number. The row, required
 * row, contract and service links are ids held under string keys through putObjectValue and read
 * back as objects with getPropertyValue. requiredServiceId is a plain field that is passed to
 * getPropertyValue explicitly. ContractRowDTO.addDependency creates these objects and fills them
 * in.
 */
package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.framework.client.base.BaseDTO;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.powerpro.crm.client.dto.ContractDTO;

public class RowDependencyDTO extends BaseDTO {

	private static final String REQ_CONTRACT = "reqContract";
	private static final String SERVICE = "service";
	private static final String REQUIRED_SERVICE = "requiredService";

	private boolean addressDependency;
	private Integer requiredServiceId;
	private Long validFrom;
	private Long validTo;
	private Integer groupNumber;


	public RowDependencyDTO(){
		// reqRow and row are static fields declared below; static initialisation runs before any
		// constructor, so they already hold their keys here.
		this.registerProperty(ContractRowDTO.class, reqRow, false);
		this.registerProperty(ContractRowDTO.class, row, false);
		this.registerProperty(ServiceDTO.class, REQUIRED_SERVICE, false);
		this.registerProperty(ServiceDTO.class, SERVICE, false);
		this.registerProperty(ContractDTO.class, REQ_CONTRACT, false);
	}
	
	private static String reqRow = "requeredContractRow";
	private static String row = "contractRow";
	
	public ContractRowDTO getRequieredContractRow() throws DTOFindException {
		return getPropertyValue(reqRow);
	}
	
	public ContractRowDTO getContractRow() throws DTOFindException {
		return getPropertyValue(row);
	}
	
	public ServiceDTO getRequiredService() throws DTOFindException{
		// The required service id lives in a field rather than the key store, so it is passed
		// along with the key.
		return getPropertyValue(REQUIRED_SERVICE, requiredServiceId);
	}
	public ServiceDTO getService() throws DTOFindException{
		return getPropertyValue(SERVICE);
	}
	
	public Integer getRequiredServiceId() {
		return requiredServiceId;
	}

	public void setRequiredServiceId(Integer requiredServiceId) {
		// When setModified returns true, the property for the old id is removed; this must run
		// before the field is overwritten, because removeProperty receives this.requiredServiceId.
		if (this.setModified(this.requiredServiceId, requiredServiceId, REQUIRED_SERVICE))
			this.removeProperty(REQUIRED_SERVICE, this.requiredServiceId);
		this.requiredServiceId = requiredServiceId;
	}
	
	public void setRequiredRowId(Integer id){
		this.putObjectValue(reqRow, id);
	}
	public Integer getRequiredRowId() {
		return getObjectValue(reqRow);
	}
	
	public void setValidTo(Long validTo) {
		setModified(this.validTo, validTo, "validTo");
		this.validTo = validTo;
	}

	public void setValidFrom(Long validFrom) {
		setModified(this.validFrom, validFrom, "validFrom");
		this.validFrom = validFrom;
	}

	public void setRowId(Integer rowId) {
		this.putObjectValue(row,rowId);
	}

	public void setServiceId(Integer serviceId) {
		this.putObjectValue(SERVICE,serviceId);
	}

	public void setGroupNumber(Integer groupNumber) {
		setModified(this.groupNumber, groupNumber, "groupNumber");
		this.groupNumber = groupNumber;
	}

	public ContractDTO getRequieredContract() throws DTOFindException{
		return getPropertyValue(REQ_CONTRACT);
	}
	
	public void setReqContractId(Integer reqContractId) {
		this.putObjectValue(REQ_CONTRACT,reqContractId);
	}
	
	
	public void setAddressDependency(boolean addressDependency) {
		setModified(this.addressDependency, addressDependency, "addressDependency");
		this.addressDependency = addressDependency;
	}

	public Long getValidTo() {
		return validTo;
	}

	public Long getValidFrom() {
		return validFrom;
	}

	public Integer getRowId() {
		return this.getObjectValue(row);
	}

	public Integer getServiceId() {
		return this.getObjectValue(SERVICE);
	}

	public Integer getGroupNumber() {
		return groupNumber;
	}

	public Integer getReqContractId() {
		return this.getObjectValue(REQ_CONTRACT);
	}
	


	public boolean isAddressDependency() {
		return addressDependency;
	}

	/**
	 * Null bounds widen to 0 and Long.MAX_VALUE, and both ends are inclusive: with validFrom 100
	 * and no validTo, 100 and any later timestamp are valid but 99 is not; a null validFrom also
	 * rejects negative timestamps.
	 */
	public boolean isValid(long timeStamp) {
		long validFrom = this.getValidFrom() != null ? this.getValidFrom() : 0;
		long validTo = this.getValidTo() != null ? this.getValidTo() : Long.MAX_VALUE;
		return (validFrom <= timeStamp && timeStamp <= validTo);
	}

	/**
	 * Only a non-null, non-negative group number counts, so entries created by addDependency
	 * without a group keep null here and fail.
	 */
	public boolean isCorrect() {
		return (groupNumber!=null && groupNumber>=0);
	}
}
