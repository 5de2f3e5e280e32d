/*
 * Orders addresses for sorting. An address without a city sorts after one with a city, and an
 * address without a street sorts before one with a street. On the same street, addresses compare
 * by street number and then by block, entrance, floor and room. Different streets compare by
 * street name, and city ids are never compared with each other. Numeric parts go through
 * StringUtil.compareNumbers, which splits a value into a prefix, an integer and a suffix, so "12a"
 * sorts after "9", and a null or blank value sorts before any other.
 */
package com.braritro.powerpro.address.client;

import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.util.client.StringUtil;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.address.client.dto.StreetDTO;

import java.util.Comparator;

public class FullAddressComparator implements Comparator<AddressDTO> {

  @Override
  public int compare(AddressDTO o1, AddressDTO o2) {
    try {
      if (o1.getCityId() == null) {
        return (o2.getCityId() == null) ? 0 : 1;
      }
      if (o2.getCityId() == null) {
        return -1;
      }

      if (o1.getStreetId() == null) {
        if (o2.getStreetId() == null) {
          return compareAddressByBlock(o1, o2);
        } else {
          return -1;
        }
      }
      if (o2.getStreetId() == null) {
        return 1;
      }

      if (o1.getStreetId().equals(o2.getStreetId())) {
        // A tie on street number falls through to the building-level parts.
        int res = StringUtil.compareNumbers(o1.getStreetNo(), o2.getStreetNo());
        return (res == 0) ? compareAddressByBlock(o1, o2) : res;
      }

      StreetDTO street1 = o1.getStreetDto();
      StreetDTO street2 = o2.getStreetDto();
      // A street id with no resolvable street sorts before one that resolves.
      if (street1 == null || street2 == null) {
        return (street1 == null) ? -1 : 1;
      }
      if (street1.getName() != null) {
        if (street2.getName() == null) {
          return 1;
        }
        return street1.getName().compareTo(street2.getName());
      }

      // A null first name returns -1 even when the second name is also null, so this comparison is not symmetric.
      return -1;
    } catch (DTOFindException ex) {
      // A failed street lookup is wrapped in an Error, so it escapes ordinary catch(Exception)
      // handlers during a sort.
      throw new Error(ex);
    }
  }

  /**
   * Compares block, entrance, floor and room in that order. The first non-zero result decides, and
   * if every part is equal the result is 0.
   */
  private int compareAddressByBlock(AddressDTO a1, AddressDTO a2) {
    int res = StringUtil.compareNumbers(a1.getBlockNumber(), a2.getBlockNumber());
    if (res != 0) {
      return res;
    }

    res = StringUtil.compareNumbers(a1.getEntranceNo(), a2.getEntranceNo());
    if (res != 0) {
      return res;
    }

    res = StringUtil.compareNumbers(a1.getFloor(), a2.getFloor());
    if (res != 0) {
      return res;
    }

    return StringUtil.compareNumbers(a1.getRoomNumber(), a2.getRoomNumber());
  }

}
