package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.framework.client.base.DTOList;
import com.braritro.framework.client.base.DTOListImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceChangeContractRowDTO extends ContractRowDTO {
	/**
	 * Rows whose service is changed at dateOfChange; getRootRow() searches only this list.
	 */
	private DTOList<ContractRowDTO, Integer> rowsToChange = new DTOListImpl<ContractRowDTO, Integer>(
			ContractRowDTO.class);
	private DTOList<ContractRowDTO, Integer> rowsToStop = new DTOListImpl<ContractRowDTO, Integer>(
			ContractRowDTO.class);
	private Long dateOfChange;

	public DTOList<ContractRowDTO, Integer> getRowsToChange() {
		return rowsToChange;
	}

	public Long getDateOfChange() {
		return dateOfChange;
	}

	public DTOList<ContractRowDTO, Integer> getRowsToStop() {
		return rowsToStop;
	}

	public void setDateOfChange(Long dateOfChange) {
		setModified(this.dateOfChange, dateOfChange, "dateOfChange");
		this.dateOfChange = dateOfChange;
	}

	public ContractRowDTO getRootRow() {
		return getRootRow(rowsToChange);
	}

	/**
	 * This method returns the root dto from given list. Of the possible roots
	 * the one with the lowest row number is returned.
	 * 
	 * @param rows
	 *            rows to search
	 * @return root row
	 */
	public static ContractRowDTO getRootRow(List<ContractRowDTO> rows) {
		Map<Integer, ContractRowDTO> possibleRoots = new HashMap<Integer, ContractRowDTO>();
		List<ContractRowDTO> rowsToCheck = new ArrayList<ContractRowDTO>(rows);
		Set<Integer> rowIds = new HashSet<Integer>();
		for (ContractRowDTO row : rows) {
			rowIds.add(row.getId());
		}
		while (rowsToCheck.size() > 0) {
			// Each row is taken from the head of the queue; one found to be a possible root is
			// appended again, so the loop only ends once every queued row is already in
			// possibleRoots.
			ContractRowDTO rowDto = rowsToCheck.remove(0);
			if (possibleRoots.containsKey(rowDto.getId())) {
				continue;
			}
			// A row stays a possible root only if none of its required rows is in the given
			// list; otherwise it is dropped for good.
			boolean checkAgain = true;
			for (RowDependencyDTO depDto : rowDto.getDependencyMap().values()) {
				if (rowIds.contains(depDto.getRequiredRowId())) {
					checkAgain = false;
					break;
				}
			}
			if (checkAgain) {
				rowsToCheck.add(rowDto);
				possibleRoots.put(rowDto.getId(), rowDto);
			}
		}
		// Of the collected candidates the lowest row number wins; an empty input list leaves no
		// candidate, so get(0) throws IndexOutOfBoundsException.
		rowsToCheck = new ArrayList<ContractRowDTO>(possibleRoots.values());
		Collections.sort(rowsToCheck, new Comparator<ContractRowDTO>() {
			@Override
			public int compare(ContractRowDTO o1, ContractRowDTO o2) {
				return o1.getRowNumber().compareTo(o2.getRowNumber());
			}

			@Override
			public boolean equals(Object obj) {
				return false;
			}
		});
		return rowsToCheck.get(0);
	}
}
