/*
 * Sorts FiltersDto objects by ascending index: for indexes 3 and 5, compare returns -2, so the
 * first one comes earlier.
 */
package com.braritro.powerpro.cablemodem.client;

import com.braritro.powerpro.cablemodem.client.dto.FiltersDto;

import java.util.Comparator;

public class FiltersDtoComparator implements Comparator<FiltersDto> {

	public int compare(FiltersDto arg0, FiltersDto arg1) {
		return arg0.getIndex() - arg1.getIndex();
	}

}
