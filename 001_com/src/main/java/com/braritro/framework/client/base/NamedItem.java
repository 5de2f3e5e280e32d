package com.braritro.framework.client.base;

/**
 * An object shown to the user by its name and description.
 */
public interface NamedItem<PK extends Number> {

	/**
	 * PK is the numeric primary-key type of the item.
	 */
	public String getName();

	public String getDescription();
}
