/*
 * Sorts NMAccessDTO objects by ascending index: indexes 7 and 2 give 5, so the first one sorts
 * after the second.
 */
package com.braritro.powerpro.cablemodem.client;

import com.braritro.powerpro.cablemodem.client.dto.NMAccessDTO;

import java.util.Comparator;

public class NmAccessDtoComparator implements Comparator<NMAccessDTO> {

	public int compare(NMAccessDTO arg0, NMAccessDTO arg1) {
		return arg0.getIndex() - arg1.getIndex();
	}

}
