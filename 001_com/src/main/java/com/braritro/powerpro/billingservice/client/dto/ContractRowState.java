/*
 * Lists the states ContractRowDTO.getRowState can return.
 */
package com.braritro.powerpro.billingservice.client.dto;

public enum ContractRowState { 
	STOPPED,//spryna
	FORCE_SUSPENDED, //prinuditelno sprianoi
	ACTIVE,//aktivna
	SUSPENDED,
	SERVICE_CHANGED,
	PHYSICALLY_DISCONNECTED;

}
