/*
 * Holds a physical person's names, identity card data, contact strings and two related-record ids
 * as a HistoryDTO. Every setter passes the old value, the new value and the property name to
 * setModified before assigning, so the base class sees each change. The constructor registers the
 * permanent address and the country as linked properties, and their getters read them back through
 * getPropertyValue keyed by the stored id. The address id setter also drops the linked value when
 * setModified reports a change. getName and toString join the three name parts into one display
 * string.
 */
package com.braritro.powerpro.crm.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.framework.util.client.StringUtil;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.address.client.dto.CountryDto;

import java.util.ArrayList;
import java.util.Date;

@ServerLoader("PhysicalPersonLoaderLocal")
public class PhysicalPersonDTO extends HistoryDTO {

  private static final String SPACE = " ";
  private static final String EMPTY_STR = "";

  /**
   * The three name parts and egn start as empty strings, but the setters accept null, so the name
   * getters map null back to an empty string while getEgn can return null.
   */
  private String firstName = EMPTY_STR;
  private String secondName = EMPTY_STR;
  private String thirdName = EMPTY_STR;
  private String egn = EMPTY_STR;
  private Integer personCountryId;
  private String identityCardNo;
  private String identityCardProducer;
  private Date identityCardIssuedOn;
  private String personPhones;
  private String personNotes;
  private Integer personConstAddressId;
  /**
   * Keys under which the linked address and country are registered and looked up; the constructor,
   * getters and setters must use the same constants.
   */
  private static final String PersonConstAddress = "personConstAddress";
  private static final String PersonCountry = "personCountry";
  private String emailAddresses;
  private String webAddress;

  public PhysicalPersonDTO() {
    super();
    // Both links are registered per instance before any accessor can run; the country call passes
    // an extra false argument that the address call omits.
    registerProperty(AddressDTO.class, PersonConstAddress);
    registerProperty(CountryDto.class, PersonCountry, false);
  }

  public String getFirstName() {
    if (firstName != null) {
      return firstName;
    }
    return EMPTY_STR;
  }

  public void setFirstName(String firstName) {
    // setModified is called before the assignment so it still sees the current value; swapping the
    // two lines would pass two identical values.
    setModified(this.firstName, firstName, "firstName");
    this.firstName = firstName;
  }

  public String getSecondName() {
    if (secondName != null) {
      return secondName;
    }
    return EMPTY_STR;
  }

  public void setSecondName(String secondName) {
    setModified(this.secondName, secondName, "secondName");
    this.secondName = secondName;
  }

  public String getThirdName() {
    if (thirdName != null) {
      return thirdName;
    }
    return EMPTY_STR;
  }

  public void setThirdName(String thirdName) {
    setModified(this.thirdName, thirdName, "thirdName");
    this.thirdName = thirdName;
  }

  public String getEgn() {
    return egn;
  }

  public void setEgn(String egn) {
    setModified(this.egn, egn, "egn");
    this.egn = egn;
  }

  public String getIdentityCardNo() {
    return identityCardNo;
  }

  public void setIdentityCardNo(String identityCardNo) {
    setModified(this.identityCardNo, identityCardNo, "identityCardNo");
    this.identityCardNo = identityCardNo;
  }

  public String getIdentityCardProducer() {
    return identityCardProducer;
  }

  public void setIdentityCardProducer(String identityCardProducer) {
    setModified(this.identityCardProducer, identityCardProducer, "identityCardProducer");
    this.identityCardProducer = identityCardProducer;
  }

  public String getPersonPhones() {
    // Unlike getIdentityCardNo or getPersonNotes, this maps a null phones string to an empty one.
    return personPhones != null ? personPhones : EMPTY_STR;
  }

  public void setPersonPhones(String personPhones) {
    setModified(this.personPhones, personPhones, "personPhones");
    this.personPhones = personPhones;
  }

  public String getPersonNotes() {
    return personNotes;
  }

  public Integer getPersonCountryId() {
    return personCountryId;
  }

  public void setPersonNotes(String personNotes) {
    setModified(this.personNotes, personNotes, "personNotes");
    this.personNotes = personNotes;
  }

  public Integer getPersonConstAddressId() {
    return personConstAddressId;
  }

  public String getWebAddress() {
    return webAddress;
  }

  public String getEmailAddresses() {
    return emailAddresses;
  }

  public Date getIdentityCardIssuedOn() {
    return identityCardIssuedOn;
  }

  /**
   * Splits the comma-separated emailAddresses and trims each part, e.g. "p , q" gives [p, q]; a
   * null field gives an empty list, and String.split drops trailing empty parts, so "p,q," also
   * gives [p, q].
   */
  public ArrayList<String> getEmailAsList() {
    ArrayList<String> result = new ArrayList<String>();
    if (emailAddresses == null) {
      return result;
    }
    String emails[] = emailAddresses.split(",");
    for (String email : emails) {
      result.add(email.trim());
    }
    return result;
  }

  public void setPersonConstAddressId(Integer personConstAddressId) {
    // removeProperty runs before the field is reassigned, so it receives the old id and discards
    // the linked address stored under it; it runs only when setModified reports a change.
    if (setModified(this.personConstAddressId, personConstAddressId, "personConstAddressId")) {
      removeProperty(PersonConstAddress, getPersonConstAddressId());
    }
    this.personConstAddressId = personConstAddressId;
  }

  public AddressDTO getPersonConstAddress() throws DTOFindException {
    // Resolves the linked address from the registered property keyed by the current id, and may
    // throw DTOFindException.
    return (AddressDTO) getPropertyValue(PersonConstAddress, personConstAddressId);
  }

  public void setPersonConstAddress(AddressDTO dto) {

    if (dto != null) {
      // The id is updated first so that setProperty below stores dto under the new id rather than
      // the old one; a null dto clears the id and stores null.
      setPersonConstAddressId(dto.getId());
    }
    else {
      setPersonConstAddressId(null);
    }
    setProperty(PersonConstAddress, getPersonConstAddressId(), dto);
  }

  public void setPersonCountryId(Integer personCountryId) {
    setModified(this.personCountryId, personCountryId, "personCountryId");
    this.personCountryId = personCountryId;
  }

  public void setWebAddress(String webAddress) {
    setModified(this.webAddress, webAddress, "webAddress");
    this.webAddress = webAddress;
  }

  public void setEmailAddresses(String emailAddresses) {
    setModified(this.emailAddresses, emailAddresses, "emailAddresses");
    this.emailAddresses = emailAddresses;
  }

  public void setIdentityCardIssuedOn(Date identityCardIssuedOn) {
    setModified(this.identityCardIssuedOn, identityCardIssuedOn, "identityCardIssuedOn");
    this.identityCardIssuedOn = identityCardIssuedOn;
  }

  public CountryDto getPersonCountry() throws DTOFindException {
    // There is no country DTO setter, so only personCountryId changes which country this lookup
    // returns.
    return (CountryDto) getPropertyValue(PersonCountry, personCountryId);
  }

  public String getName() {
    // Each non-empty part but the third gets a trailing space, and trim removes any leftover, e.g.
    // first X, second Y, third empty gives "X Y " and then "X Y"; if all three parts are empty the
    // result is an empty string.
    return ((StringUtil.isEmpty(firstName) ? EMPTY_STR : (firstName + SPACE))
        + (StringUtil.isEmpty(secondName) ? EMPTY_STR : (secondName + SPACE))
        + (StringUtil.isEmpty(thirdName) ? EMPTY_STR : thirdName))
        .trim();
  }

  @Override
  public String toString() {
    // Returns the same string as getName, so printing or concatenating the DTO shows the joined
    // name.
    return getName();
  }

}
