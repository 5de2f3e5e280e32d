/*
 * Declares the remote EJB business interface for client data. It covers creating and modifying
 * clients, their contact persons and contact types, and searching clients through filter objects.
 * It also covers managing integer intervals, changing a client's type, and maintaining client
 * groups and their assignment to accounts. Each method can throw PowerProException or, being
 * remote, RemoteException. The interface itself imposes no order of calls.
 */
package com.braritro.powerpro.crm.client.session;

import com.braritro.framework.client.base.DTOSet;
import com.braritro.powerpro.client.IntInterval;
import com.braritro.powerpro.client.PowerProException;
import com.braritro.powerpro.crm.client.dfo.ClientByAddressDFO;
import com.braritro.powerpro.crm.client.dfo.ClientByOfficialPersonDFO;
import com.braritro.powerpro.crm.client.dfo.ClientByPhoneDFO;
import com.braritro.powerpro.crm.client.dfo.ClientByPhysicalPersonDFO;
import com.braritro.powerpro.crm.client.dto.ClientDto;
import com.braritro.powerpro.crm.client.dto.ClientGroupDTO;
import com.braritro.powerpro.crm.client.dto.ContactPersonDTO;
import com.braritro.powerpro.crm.client.dto.ContactTypeDTO;
import com.braritro.powerpro.crm.client.dto.OfficialPersonClientDTO;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBObject;

public interface ClientManager extends EJBObject {


  <T extends ClientDto> T modifyClient(T dto) throws PowerProException, RemoteException;

  <T extends ClientDto> T createClient(T dto) throws PowerProException, RemoteException;


  /**
   * Contact persons are created and modified through DTOs; getAllContactsForClient accepts only an
   * OfficialPersonClientDTO, not any ClientDto.
   */
  ContactPersonDTO createContact(ContactPersonDTO dto) throws PowerProException, RemoteException;

  void removeContact(ContactPersonDTO dto) throws PowerProException, RemoteException;

  ContactPersonDTO modifyContact(ContactPersonDTO dto) throws PowerProException, RemoteException;

  Set<ContactPersonDTO> getAllContactsForClient(OfficialPersonClientDTO clientDTO) throws PowerProException, RemoteException;


  ContactTypeDTO createContactType(ContactTypeDTO dto) throws PowerProException, RemoteException;

  ContactTypeDTO modifyContactType(ContactTypeDTO dto) throws PowerProException, RemoteException;

  /**
   * Removes a contact type by its id, while removeContact takes the whole DTO.
   */
  void removeContactType(Integer id) throws PowerProException, RemoteException;


  /**
   * Returns an Integer rather than a client DTO for the given number.
   */
  Integer findClientByNumber(String clientNumber) throws PowerProException, RemoteException;

  /**
   * The phone and address searches return a raw DTOSet, while the official and physical person
   * searches declare DTOSet<ClientDto, Integer>.
   */
  DTOSet findClientsByPhones(ClientByPhoneDFO dfo) throws PowerProException, RemoteException;

  DTOSet findClientsByAddress(ClientByAddressDFO dfo) throws PowerProException, RemoteException;

  DTOSet<ClientDto, Integer> findOfficialPersons(ClientByOfficialPersonDFO dfo) throws PowerProException, RemoteException;

  DTOSet<ClientDto, Integer> findPhysicalPersons(ClientByPhysicalPersonDFO dfo) throws PowerProException, RemoteException;

  Set<ContactTypeDTO> getAllContactTypes() throws PowerProException, RemoteException;

  /**
   * Returns a raw Collection, whereas getAllIntervals returns List<IntInterval>; the other
   * interval calls address an interval by its int intervalNumber.
   */
  Collection generateIntervals(int fromValue, int toValue, int space, int length, int count) throws PowerProException, RemoteException;

  void generateInterval(int firstValue, int lastValue) throws PowerProException, RemoteException;

  void fillHoleAfter(int intervalNumber) throws PowerProException, RemoteException;

  void clearInterval(int intervalNumber) throws PowerProException, RemoteException;

  List<IntInterval> getAllIntervals() throws PowerProException, RemoteException;

  void modifyInterval(int intervalNumber, int lastValue) throws PowerProException, RemoteException;

  /**
   * Takes both the existing and the replacement client and returns a ClientDto.
   */
  ClientDto changeClientType(ClientDto oldClient, ClientDto newClient) throws PowerProException, RemoteException;

  Collection<ClientGroupDTO> getAllClientGroups(boolean includeHidden) throws PowerProException, RemoteException;

  ClientGroupDTO createClientGroup(ClientGroupDTO dto) throws PowerProException, RemoteException;

  ClientGroupDTO modifyClientGroup(ClientGroupDTO dto) throws PowerProException, RemoteException;

  void removeClientGroup(Integer id) throws PowerProException, RemoteException;

  /**
   * Group assignments for an account are set and read as raw Collections, while getAllClientGroups
   * declares Collection<ClientGroupDTO>; here the groups come first and the account id second.
   */
  void setClientGroupsForAccount(Collection clientGroups, Integer accountId) throws PowerProException, RemoteException;

  Collection getClientGroupsForAccount(Integer accountId) throws PowerProException, RemoteException;

  /**
   * Returns a ClientGroupDTO, as createClientGroup and modifyClientGroup do.
   */
  ClientGroupDTO setClientGroupHidden(ClientGroupDTO dto) throws PowerProException, RemoteException;
}
