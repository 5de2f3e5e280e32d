package com.braritro.powerpro.crm.client;

/**
 * Kind of a client: a physical person or a firm.
 */
public enum ClientType {
	/**
	 * Declaration order fixes the ordinals: Physicalperson is 0 and OfficialPerson is 1.
	 */
	Physicalperson, OfficialPerson
}
