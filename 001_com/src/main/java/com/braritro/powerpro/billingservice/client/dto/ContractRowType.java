/*
 * Lists the kinds of row held in ContractRowDTO's rowType field.
 */
package com.braritro.powerpro.billingservice.client.dto;

public enum ContractRowType { 
	STANDART,
	TEST,
	INTERNAL,
	EMPLOYEE;

}
