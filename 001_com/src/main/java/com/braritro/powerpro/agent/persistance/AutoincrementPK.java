/*
 * Key generator that a table seeds with its existing keys, then asks for each new key.
 */
package com.braritro.powerpro.agent.persistance;

public interface AutoincrementPK {
	
	public void initializePKGenerator(Object[] keys);
	
	public Object nextPK();

}
