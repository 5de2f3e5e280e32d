/*
 * Static helpers that read client fields for callers holding a client as Object or ClientDto. They
 * choose between values by client type or by a flag. The Object-taking methods cast to ClientDto,
 * so any other type fails with ClassCastException. Their null asserts run only when assertions are
 * enabled. The address helpers pick the registration address or fall back from the correspondence
 * one. The type-dependent helpers return other fields for an OfficialPersonClientDTO.
 */
package com.braritro.powerpro.crm.client.utils;

import com.braritro.framework.client.exception.DTOFindException;
import com.braritro.framework.client.history.HistoryPK;
import com.braritro.powerpro.address.client.dto.AddressDTO;
import com.braritro.powerpro.crm.client.dto.ClientDto;
import com.braritro.powerpro.crm.client.dto.ClientGroupDTO;
import com.braritro.powerpro.crm.client.dto.OfficialPersonClientDTO;

import java.util.Collection;

public class ClientUtils {
	public static Integer getClientId(Object client) {
		assert client != null;
		return ((ClientDto) client).getId();
	}

	public static HistoryPK getClientPK(Object client) {
		assert client != null;
		return ((ClientDto) client).getPk();
	}

	public static String getClientName(Object client) {
		assert client != null;
		return ((ClientDto) client).getName();
	}

	public static String getClientNumber(Object client) {
		assert client != null;
		return ((ClientDto) client).getNumber();
	}

	public static Collection<ClientGroupDTO> getClientGroups(Object client) {
		assert client != null;
		return ((ClientDto) client).getClientGroups();
	}

	public static String getClientPhones(ClientDto client) {
		assert client != null;
		// Joins multi-line phone text into one line, so "111\n222" becomes "111;222". A null value
		// becomes an empty string.
		return client.getPhones() != null ? client.getPhones().replace('\n', ';') : "";
	}

	public static AddressDTO getClientAddress(ClientDto client, boolean registrationAddress) throws DTOFindException {
		assert client != null;
		if (registrationAddress) {
			return client.getConstAddress();
		} else {
			// With the flag false, the correspondence address is used only when its id is set;
			// otherwise it falls back to the registration address. getClientAddressId makes the
			// same choice for ids.
			return client.getCorespondenceAddressId() != null ? client.getCorespondenceAddress() : client.getConstAddress();
		}
	}

	public static Integer getClientAddressId(ClientDto client, boolean registrationAddress) throws DTOFindException {
		assert client != null;
		if (registrationAddress) {
			return client.getConstAddressId();
		} else {
			return client.getCorespondenceAddressId() != null ? client.getCorespondenceAddressId() : client.getConstAddressId();
		}
	}
	
	public static String getClientMol(ClientDto clientDto) {
		if (clientDto instanceof OfficialPersonClientDTO) {
			return ((OfficialPersonClientDTO) clientDto).getMolName();
		} else {
			return clientDto.getName();
		}
	}


	public static String getClientMolEGN(ClientDto clientDto) {
		// Returns the EGN whatever the client type, unlike getClientIdentifier, which switches to
		// the Bulstat for official persons.
		return clientDto.getEgn(); 
	}

	public static String getClientIdentifier(ClientDto clientDto) {
		if (clientDto instanceof OfficialPersonClientDTO) {
			return ((OfficialPersonClientDTO) clientDto).getBulstat();
		} else {
			return clientDto.getEgn();
		}
	}

	public static String getClientVatNumber(ClientDto clientDto) {
		if (clientDto instanceof OfficialPersonClientDTO) {
			return ((OfficialPersonClientDTO) clientDto).getVatNo();
		} else {
			// For other clients the value is built from the EGN, so EGN "123" gives "BG123".
			return "BG" + clientDto.getEgn();
		}
	}
}
