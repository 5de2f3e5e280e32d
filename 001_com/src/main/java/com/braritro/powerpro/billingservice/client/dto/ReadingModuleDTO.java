/*
 * Describes a reading module by name, description, jndiName and a validity flag, with display
 * texts resolved through MessagesHelper.
 */
package com.braritro.powerpro.billingservice.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;
import com.braritro.framework.client.util.MessagesHelper;

import java.lang.reflect.InvocationTargetException;

public class ReadingModuleDTO extends IntegerIdDTO {

	private String name;
	private String description;
	private String jndiName;
	private boolean valid;

	
	public boolean isValid() {
		return valid;
	}
	
	/**
	 * Unlike the other setters, setValid does not call setModified before assigning.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		setModified(this.name, name, "name");
		this.name = name;
	}
	
	public String getDisplayName() throws ClassNotFoundException, SecurityException, NoSuchMethodException, InvocationTargetException, IllegalArgumentException, IllegalAccessException  {
		return MessagesHelper.getDisplayName(name);
	}
	
	/**
	 * Passes the description, not the name, to the same MessagesHelper.getDisplayName that
	 * getDisplayName uses.
	 */
	public String getDisplayDescription() throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		return MessagesHelper.getDisplayName(description);
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		setModified(this.jndiName, jndiName, "jndiName");
		this.jndiName = jndiName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		setModified(this.description, description, "description");
		this.description = description;
	}


	/**
	 * Returns the raw name, which stays null until setName is called.
	 */
	@Override
	public String toString() {
		return name;
	}

}
