/*
 * Models one contract row with plain fields such as notes, timestamps and lastTaskType, whose
 * setters report the old value to setModified before assigning. Its contract, client, service,
 * area, address and two related rows are stored as ids under string keys through putObjectValue
 * and fetched as objects through getPropertyValue. The displayed state comes from the new-row link
 * and lastTaskType, dependencies sit in a map keyed by group number, and static helpers turn ids
 * into "PP_" identifiers and back.
 */
package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.crm.client.dto.AreaDTO;
import com.braritro.powerpro.crm.client.dto.ClientDto;
import com.braritro.powerpro.crm.client.dto.ContractDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@ServerLoader(value = "ContractRowLoaderLocal")
public class ContractRowDTO extends HistoryDTO {

	/**
	 * Values equal the ordinals of the same-named ContractRowState constants, from STOPPED 0 to
	 * PHYSICALLY_DISCONNECTED 5.
	 */
	public static final int SS_STOPPED = 0;
	public static final int SS_FORCE_SUSPENDED = 1;
	public static final int SS_ACTIVE = 2;
	public static final int SS_SUSPENDED = 3;
	public static final int SS_SERVICE_CHANGED = 4;
	public static final int SS_PHYSICALLY_DISCONNECTED = 5;

	private Integer rowNumber;
	private Long lastStopping;
	private Long lastStarting;
	private String notes;
	private String stateNotes;
	private Long firstActivating;
	private boolean stateFinished;
	private Integer lastTaskType;
	/**
	 * These keys share names with imported types: in the constructor AddressDTO.class is the
	 * class, while a bare AddressDTO is this string.
	 */
	public static final String AddressDTO = "addressDTO";
	private static final String ContractDTO = "contractDTO";
	private static final String AreaProperty = "AreaProperty";
	private static final String ParentRow = "parentRow";
	private static final String NewRow = "previousRow";
	private static final String ClientDto = "ClientDto";

	/**
	 * HashMap.put replaces an entry that has the same group number; keys made up for a null group
	 * number are negative.
	 */
	private Map<Integer, RowDependencyDTO> dependency = new HashMap<Integer, RowDependencyDTO>();
	private ContractRowType rowType;

	/**
	 * TreeSet orders by RowStateDTO.compareTo, which compares intervals only, so states whose
	 * intervals compare as equal are kept once.
	 */
	private Set<RowStateDTO> rowStates = new TreeSet<RowStateDTO>();

	public static final String SERVICE = "service";

	public ContractRowDTO() {
		this.registerProperty(AddressDTO.class, AddressDTO);
		this.registerProperty(ContractDTO.class, ContractDTO, false);
		this.registerProperty(ClientDto.class, ClientDto, false);
		this.registerProperty(ServiceDTO.class, SERVICE, false);
		this.registerProperty(AreaDTO.class, AreaProperty, false);
		this.registerProperty(ContractRowDTO.class, ParentRow, false);
		this.registerProperty(ContractRowDTO.class, NewRow, false);

	}

	/**
	 * Codes 0, 1 and 5 give ACTIVE, 2 gives STOPPED, 3 SUSPENDED, 4 FORCE_SUSPENDED and 8
	 * PHYSICALLY_DISCONNECTED; other codes such as 6 fall through to ACTIVE, and SERVICE_CHANGED
	 * never comes from here.
	 */
	public static ContractRowState getState(int taskType) {
		switch (taskType) {
		case 0:
		case 1:
		case 5:
			return ContractRowState.ACTIVE;
		case 2:
			return ContractRowState.STOPPED;
		case 4:
			return ContractRowState.FORCE_SUSPENDED;
		case 8:
			return ContractRowState.PHYSICALLY_DISCONNECTED;
		case 3:
			return ContractRowState.SUSPENDED;
		}
		return ContractRowState.ACTIVE;
	}

	/**
	 * A non-null new-row id wins over lastTaskType and gives SERVICE_CHANGED; otherwise
	 * lastTaskType 2, for example, gives STOPPED, and a null lastTaskType gives ACTIVE.
	 */
	public ContractRowState getRowState() {
		if (getNewRowId() != null) {
			return ContractRowState.SERVICE_CHANGED;
		} else if (lastTaskType != null) {
			return getState(lastTaskType);
		} else {
			return ContractRowState.ACTIVE;
		}
	}

	public String getStateNotes() {
		return stateNotes;
	}

	public Integer getRowNumber() {
		return rowNumber;
	}

	public String getNotes() {
		return notes;
	}

	public Long getLastStopping() {
		return lastStopping;
	}

	public Long getLastStarting() {
		return lastStarting;
	}

	public boolean isStateFinished() {
		return stateFinished;
	}

	public Long getFirstActivating() {
		return firstActivating;
	}

	public Integer getContractId() {
		return getObjectValue(ContractDTO);
	}

	public void setStateNotes(String stateNotes) {
		// The old value must reach setModified before the field is overwritten, or setModified
		// would compare the new value with itself.
		setModified(this.stateNotes, stateNotes, "stateNotes");
		this.stateNotes = stateNotes;
	}

	public void setRowNumber(Integer rowNumber) {
		setModified(this.rowNumber, rowNumber, "rowNumber");
		this.rowNumber = rowNumber;
	}

	public void setNotes(String notes) {
		setModified(this.notes, notes, "notes");
		this.notes = notes;
	}

	public void setLastStopping(Long lastStopping) {
		setModified(this.lastStopping, lastStopping, "lastStopping");
		this.lastStopping = lastStopping;
	}

	public void setLastStarting(Long lastStarting) {
		setModified(this.lastStarting, lastStarting, "lastStarting");
		this.lastStarting = lastStarting;
	}

	public void setStateFinished(boolean stateFinished) {
		setModified(this.stateFinished, stateFinished, "stateFinished");
		this.stateFinished = stateFinished;
	}

	public void setFirstActivating(Long firstActivating) {
		setModified(this.firstActivating, firstActivating, "firstActivating");
		this.firstActivating = firstActivating;
	}

	/**
	 * Id setters skip setModified and only store the id under the key.
	 */
	public void setContractId(Integer contractId) {
		putObjectValue(ContractDTO, contractId);
	}

	public AddressDTO getAddressDTO() throws DTOFindException {
		return getPropertyValue(AddressDTO);
	}

	public void setAddressDTO(AddressDTO addressDto) {
		this.setProperty(AddressDTO, addressDto);
	}

	public Integer getServiceId() {
		return getObjectValue(SERVICE);
	}

	public Integer getAreaId() {
		return getObjectValue(AreaProperty);
	}

	public Integer getAddressId() {
		return getObjectValue(AddressDTO);
	}

	public Integer getClientId() {
		return getObjectValue(ClientDto);
	}

	public Integer getParentRowId() {
		return getObjectValue(ParentRow);
	}

	public Integer getNewRowId() {
		return getObjectValue(NewRow);
	}

	public ContractRowType getRowType() {
		return rowType;
	}

	public Integer getLastTaskType() {
		return lastTaskType;
	}

	public void addRowState(RowStateDTO rowStateDto) {
		rowStates.add(rowStateDto);
	}

	/**
	 * Returns a fresh list in interval order; changing it leaves the row's set untouched.
	 */
	public List<RowStateDTO> getRowStates() {
		return new ArrayList<RowStateDTO>(rowStates);
	}

	public String getRowIdentifier() {
		return getRowIdentifier(getId());
	}

	public void setServiceId(Integer serviceId) {
		this.putObjectValue(SERVICE, serviceId);
	}

	public void setAreaId(Integer areaId) {
		this.putObjectValue(AreaProperty, areaId);
	}

	public void setAddressId(Integer addressId) {
		this.putObjectValue(AddressDTO, addressId);
	}

	public void setClientId(Integer clientId) {
		this.putObjectValue(ClientDto, clientId);
	}

	public void setParentRowId(Integer parentRowId) {
		this.putObjectValue(ParentRow, parentRowId);
	}

	public void setNewRowId(Integer newRowId) {
		this.putObjectValue(NewRow, newRowId);
	}

	public void setRowType(ContractRowType rowType) {
		setModified(this.rowType, rowType, "rowType");
		this.rowType = rowType;
	}

	public void setLastTaskType(Integer lastTaskType) {
		setModified(this.lastTaskType, lastTaskType, "lastTaskType");
		this.lastTaskType = lastTaskType;
	}

	public ContractRowDTO getParentRow() throws DTOFindException {
		return getPropertyValue(ParentRow);
	}
	public ContractRowDTO getNewRow() throws DTOFindException {
		return getPropertyValue(NewRow);
	}

	public ContractDTO getContractDTO() throws DTOFindException {
		return getPropertyValue(ContractDTO);
	}
	
	public ClientDto getClient() throws DTOFindException {
		return getPropertyValue(ClientDto);
	}

	public ServiceDTO getService() throws DTOFindException {
		return getPropertyValue(SERVICE);
	}

	public AreaDTO getArea() throws DTOFindException {
		return getPropertyValue(AreaProperty);
	}

	/**
	 * Returns the live map, so callers' changes alter this row's dependencies.
	 */
	public Map<Integer, RowDependencyDTO> getDependencyMap() {
		return dependency;
	}

	public RowDependencyDTO addDependency(Integer groupNumber, Integer reqRowId, Integer reqContractId, Long validFrom, Long validTo,
			boolean addressDependency) {
		RowDependencyDTO depDto = new RowDependencyDTO();
		depDto.setRequiredRowId(reqRowId);
		depDto.setRowId(getId());
		depDto.setAddressDependency(addressDependency);
		depDto.setValidFrom(validFrom);
		depDto.setValidTo(validTo);
		// The DTO keeps groupNumber as passed, so when it is null the DTO stores null while its
		// map key turns negative, and its isCorrect() returns false.
		depDto.setGroupNumber(groupNumber);
		depDto.setReqContractId(reqContractId);
		int i;
		if (groupNumber == null) {
			// without a group number, use the first free negative key
			for (i = -1; dependency.keySet().contains(i); i--) {
				;
			}
			groupNumber = i;
		}
		dependency.put(groupNumber, depDto);
		return depDto;
	}

	/**
	 * Pads to ten digits and prefixes "PP_": 42 gives "PP_0000000042", which is 13 characters;
	 * null gives null.
	 */
	public static String getRowIdentifier(Integer id) {
		if (id != null) {
			StringBuilder sb = new StringBuilder(id.toString());
			while (sb.length() < 10) {
				sb.insert(0, '0');
			}
			sb.insert(0, "PP_");
			return sb.toString();
		}
		return null;

	}

	public static Integer getRowId(String rowIdentifier) {
		if (isValidRowIdentifier(rowIdentifier)) {
			// Only prefix and length were checked, so "PP_abcdefghij" reaches parseInt and throws
			// NumberFormatException, while "PP_0000000042" gives 42.
			return Integer.parseInt(rowIdentifier.substring(3));
		}
		return null;
	}

	/**
	 * Requires a non-null string starting with "PP_" and of length 13, so ten characters follow
	 * the prefix, whatever they are.
	 */
	public static boolean isValidRowIdentifier(String rowIdentifier) {
		if (rowIdentifier != null && rowIdentifier.startsWith("PP_")) {
			if (rowIdentifier.length() == 13) {
				return true;
			}
		}
		return false;
	}

}
