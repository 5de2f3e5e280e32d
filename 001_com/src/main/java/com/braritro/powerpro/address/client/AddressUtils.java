/*
 * Formats an AddressDTO as text at several levels of detail, using localized labels from Messages.
 * The medium form chains into the payment form, which chains into the very short form, and that
 * form shares appendStreet with the full form. In each formatter that handles a PO box, a
 * non-empty PO box replaces every street-level part. Any DTOFindException from a lazy lookup
 * (city, street) is rethrown as a RuntimeException, so callers see no checked exception.
 */
package com.braritro.powerpro.address.client;

import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.util.client.StringUtil;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.address.client.dto.CityDTO;
import com.braritro.powerpro.address.client.dto.StreetDTO;

public class AddressUtils {
  private static final String NEW_LINE = "\n"; //$NON-NLS-1$
  private static final String EMPTY_STR = ""; //$NON-NLS-1$
  private static final String SPACE = " "; //$NON-NLS-1$
  private static final String COMA = ", "; //$NON-NLS-1$

  /**
   * Reads only the first character of the type: 'U', 'B' and 'P' each map to their own label, and
   * any other letter gives an empty string. An empty type throws StringIndexOutOfBoundsException
   * and a null type throws NullPointerException.
   */
  public static String getShortStreetType(String type) {

    switch (type.charAt(0)) {
      case 'U':
        return Messages.getString("AddressUtils.10"); //$NON-NLS-1$
      case 'B':
        return Messages.getString("AddressUtils.11"); //$NON-NLS-1$
      case 'P':
        return Messages.getString("AddressUtils.12"); //$NON-NLS-1$
    }
    return EMPTY_STR;

  }

  public static String getShortAddressString(AddressDTO dto) {
    return getShortAddressString(dto, false);
  }

  /**
   * Returns an empty string when the dto or its city is null. Each present part is written as a
   * label, then the value, then ", ", so a non-empty result usually ends with that separator.
   */
  public static String getShortAddressString(AddressDTO dto, boolean showAddrNotes) {
    try {
      StringBuilder buf = new StringBuilder();
      if (dto != null && dto.getCityDto() != null)
      {
        if (!StringUtil.isEmpty(dto.getCityDto().getName())) {
          buf.append(Messages.getString("AddressUtils.1")); //$NON-NLS-1$
          buf.append(dto.getCityDto().getName());
          buf.append(' ');
        }

        // A PO box suppresses the district, street, block, entrance, floor, room and notes, and in
        // this form it is the only part written after the city.
        if (!StringUtil.isEmpty(dto.getPoBox())) {
          buf.append(Messages.getString("AddressUtils.9")); //$NON-NLS-1$ 
          buf.append(dto.getPoBox());
        } else {
          if (!StringUtil.isEmpty(dto.getDistrict())) {
            buf.append(Messages.getString("AddressUtils.4")); //$NON-NLS-1$
            buf.append(dto.getDistrict());
            buf.append(COMA);
          }
          // The street is looked up only when a street id is set, and that lookup can throw
          // DTOFindException. The type's abbreviation is followed by a dot, so a type starting
          // with 'B' gives the AddressUtils.11 label, then ".", then the street name.
          if (dto.getStreetId() != null) {
            final StreetDTO streetDto = dto.getStreetDto();
            buf.append(AddressUtils.getShortStreetType(streetDto.getStreetType())).append('.');
            buf.append(streetDto.getName());
            if (!StringUtil.isEmpty(dto.getStreetNo())) {
              buf.append(Messages.getString("AddressUtils.16")); //$NON-NLS-1$
              buf.append(dto.getStreetNo());
            }
            buf.append(COMA);
          }
          if (!StringUtil.isEmpty(dto.getBlockNumber())) {
            buf.append(Messages.getString("AddressUtils.5")); //$NON-NLS-1$
            buf.append(dto.getBlockNumber());
            buf.append(COMA);
          }
          if (!StringUtil.isEmpty(dto.getEntranceNo())) {
            buf.append(Messages.getString("AddressUtils.6")); //$NON-NLS-1$
            buf.append(dto.getEntranceNo());
            buf.append(COMA);
          }
          if (!StringUtil.isEmpty(dto.getFloor())) {
            buf.append(Messages.getString("AddressUtils.8"));//$NON-NLS-1$
            buf.append(dto.getFloor());
            buf.append(COMA);
          }
          if (!StringUtil.isEmpty(dto.getRoomNumber())) {
            buf.append(Messages.getString("AddressUtils.7"));//$NON-NLS-1$
            buf.append(dto.getRoomNumber());
            buf.append(COMA);
          }
          // Notes come last and get no trailing separator, and they appear only when showAddrNotes
          // is true.
          if (showAddrNotes && !StringUtil.isEmpty(dto.getStrAddress())) {
            buf.append(dto.getStrAddress());
          }
        }
      }
      return buf.toString();
    } catch (DTOFindException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Builds a single-line form that starts with the street details and ends with the city and
   * country names. Unlike the short form, it writes no labels for street number or block, and
   * district and street number are separated by plain spaces.
   */
  public static String getGoogleAddress(AddressDTO dto) {
    try {
      StringBuilder buf = new StringBuilder();
      if (dto != null && dto.getCityDto() != null)
      {

        if (!StringUtil.isEmpty(dto.getPoBox())) {
          buf.append(Messages.getString("AddressUtils.9")); //$NON-NLS-1$ 
          buf.append(dto.getPoBox());
        } else {
          if (!StringUtil.isEmpty(dto.getDistrict())) {
            buf.append(Messages.getString("AddressUtils.4")); //$NON-NLS-1$
            buf.append(dto.getDistrict());
            buf.append(SPACE);
          }
          if (dto.getStreetId() != null) {
            final StreetDTO streetDto = dto.getStreetDto();
            buf.append(AddressUtils.getShortStreetType(streetDto.getStreetType())).append('.');
            buf.append(streetDto.getName());
            if (!StringUtil.isEmpty(dto.getStreetNo())) {
              buf.append(SPACE);
              buf.append(dto.getStreetNo());
            }
            buf.append(COMA);
          }
          if (!StringUtil.isEmpty(dto.getBlockNumber())) {
            buf.append(dto.getBlockNumber());
          }
          if (!StringUtil.isEmpty(dto.getCityDto().getName())) {
            buf.append(dto.getCityDto().getName());
            buf.append(COMA);
          }
          // Reaches the country through the municipality and region. This chain is read only when
          // there is no PO box.
          if (!StringUtil.isEmpty(dto.getCityDto().getMunicipality().getRegion().getCountry().getName())) {
            buf.append(dto.getCityDto().getMunicipality().getRegion().getCountry().getName());
          }
        }
      }
      return buf.toString();
    } catch (DTOFindException ex) {
      throw new RuntimeException(ex);
    }
  }

  public static String getMediumAddressString(AddressDTO dto) {
    return getMediumAddressString(dto, false);
  }

  /**
   * Writes the city label, the city name and a comma, then the payment form. This runs only when a
   * city id is set; otherwise the result is empty.
   */
  public static String getMediumAddressString(AddressDTO dto, boolean appendAddrNotes) {
    try {
      StringBuilder buf = new StringBuilder();
      if (dto != null && dto.getCityId() != null) {
        buf.append(Messages.getString("AddressUtils.1")); //$NON-NLS-1$
        buf.append(dto.getCityDto().getName());
        buf.append(',');
        buf.append(getAddressStringForPayment(dto, appendAddrNotes));
      }
      return buf.toString();
    } catch (DTOFindException ex) {
      throw new RuntimeException(ex);
    }
  }

  public static String getAddressStringForPayment(AddressDTO dto) {
    return getAddressStringForPayment(dto, false);
  }

  /**
   * The dto must not be null, because its district is read with no check. For example, with
   * district "X", a street type starting with 'P', street name "Y" and number "5", the result is
   * label 4 + "X," + label 12 + ".Y" + label 16 + "5,".
   */
  public static String getAddressStringForPayment(AddressDTO dto, boolean appendAddrNotes) {
    StringBuilder buf = new StringBuilder();
    if (!StringUtil.isEmpty(dto.getDistrict())) {
      buf.append(Messages.getString("AddressUtils.4")); //$NON-NLS-1$
      buf.append(dto.getDistrict());
      buf.append(',');
    }
    buf.append(getVeryShortAddressString(dto, appendAddrNotes));
    return buf.toString();
  }

  public static String getVeryShortAddressString(AddressDTO dto) {
    return getVeryShortAddressString(dto, false);
  }

  /**
   * Uses a bare ',' as separator, without the space that the short and full forms add. Block,
   * floor and room use the keys AddressUtils.13, .14 and .15, not the .5, .8 and .7 used by the
   * short and full forms.
   */
  public static String getVeryShortAddressString(AddressDTO dto, boolean appendAddrNotes) {
    try {
      StringBuilder buf = new StringBuilder();
      if (!StringUtil.isEmpty(dto.getPoBox())) {
        buf.append(Messages.getString("AddressUtils.9")); //$NON-NLS-1$
        buf.append(dto.getPoBox());
      } else {
        // Writes the street part first and then the building parts. Each of them, when present,
        // ends with ','.
        appendStreet(dto, buf);
        if (!StringUtil.isEmpty(dto.getBlockNumber())) {
          buf.append(Messages.getString("AddressUtils.13"));//$NON-NLS-1$
          buf.append(dto.getBlockNumber());
          buf.append(',');
        }
        if (!StringUtil.isEmpty(dto.getEntranceNo())) {
          buf.append(Messages.getString("AddressUtils.6")); //$NON-NLS-1$
          buf.append(dto.getEntranceNo());
          buf.append(',');
        }
        if (!StringUtil.isEmpty(dto.getFloor())) {
          buf.append(Messages.getString("AddressUtils.14"));//$NON-NLS-1$
          buf.append(dto.getFloor());
          buf.append(',');
        }
        if (!StringUtil.isEmpty(dto.getRoomNumber())) {
          buf.append(Messages.getString("AddressUtils.15"));//$NON-NLS-1$
          buf.append(dto.getRoomNumber());
          buf.append(',');
        }

        if (appendAddrNotes && !StringUtil.isEmpty(dto.getStrAddress())) {
          buf.append(dto.getStrAddress());
        }
      }
      return buf.toString();
    } catch (DTOFindException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Shared by the very short and full forms. Nothing is written when there is no street id, so
   * callers need no check of their own.
   */
  private static void appendStreet(AddressDTO dto, StringBuilder buf) throws DTOFindException {
    if (dto.getStreetId() != null) {
      final StreetDTO streetDto = dto.getStreetDto();
      buf.append(AddressUtils.getShortStreetType(streetDto.getStreetType())).append('.');
      buf.append(streetDto.getName());
      if (!StringUtil.isEmpty(dto.getStreetNo())) {
        buf.append(Messages.getString("AddressUtils.16")); //$NON-NLS-1$
        buf.append(dto.getStreetNo());
      }
      buf.append(',');
    }
  }

  /**
   * Builds up to three lines: region, municipality, city and optional postal code; then either the
   * PO box or the district and street; then the block, entrance, floor and room. The city, its
   * municipality and its region must all be present, since they are read with no null check.
   */
  public static String getFullAddressString(AddressDTO dto) {
    try {
      StringBuilder buf = new StringBuilder();
      CityDTO cityDto = dto.getCityDto();
      buf.append(Messages.getString("AddressUtils.0")); //$NON-NLS-1$
      buf.append(cityDto.getMunicipality().getRegion().getName());

      buf.append(SPACE).append(Messages.getString("AddressUtils.2")); //$NON-NLS-1$
      buf.append(cityDto.getMunicipality().getName());

      buf.append(SPACE).append(Messages.getString("AddressUtils.1")); //$NON-NLS-1$
      buf.append(cityDto.getName());

      if (!StringUtil.isEmpty(dto.getPostalCode())) {
        buf.append(Messages.getString("AddressUtils.3")); //$NON-NLS-1$
        buf.append(dto.getPostalCode());
      }
      buf.append(NEW_LINE);

      if (!StringUtil.isEmpty(dto.getPoBox())) {
        buf.append(Messages.getString("AddressUtils.9")); //$NON-NLS-1$
        buf.append(dto.getPoBox());
      } else {
        if (!StringUtil.isEmpty(dto.getDistrict())) {
          buf.append(Messages.getString("AddressUtils.4")); //$NON-NLS-1$
          buf.append(dto.getDistrict());
          buf.append(COMA);
        }

        // -- Street --
        appendStreet(dto, buf);

        // This line break is written only when there is no PO box, so a PO-box address has two
        // lines.
        buf.append(NEW_LINE);
        if (!StringUtil.isEmpty(dto.getBlockNumber())) {
          buf.append(Messages.getString("AddressUtils.5")).append(SPACE);//$NON-NLS-1$
          buf.append(dto.getBlockNumber());
          buf.append(COMA);
        }
        if (!StringUtil.isEmpty(dto.getEntranceNo())) {
          buf.append(Messages.getString("AddressUtils.6")); //$NON-NLS-1$
          buf.append(dto.getEntranceNo());
          buf.append(COMA);
        }
        if (!StringUtil.isEmpty(dto.getFloor())) {
          buf.append(Messages.getString("AddressUtils.8"));//$NON-NLS-1$
          buf.append(dto.getFloor());
          buf.append(COMA);
        }
        if (!StringUtil.isEmpty(dto.getRoomNumber())) {
          buf.append(Messages.getString("AddressUtils.7"));//$NON-NLS-1$
          buf.append(dto.getRoomNumber());
          buf.append(COMA);
        }
      }
      return buf.toString();
    } catch (DTOFindException ex) {
      throw new RuntimeException(ex);
    }
  }
}
