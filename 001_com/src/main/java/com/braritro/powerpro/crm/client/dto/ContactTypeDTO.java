/*
 * Named contact category with a description and change tracking; its name also serves as its
 * display text.
 */
package com.braritro.powerpro.crm.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.history.HistoryDTO;

@ServerLoader("ContactTypeLoaderLocal")
public class ContactTypeDTO extends HistoryDTO {
	private String name;
	private String description;

	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		setModified(this.description, description, "description"); //$NON-NLS-1$
		this.description = description;
	}


	/**
	 * Accepts any value, including null, and records the change before assigning it.
	 */
	public void setName(String name) {
		setModified(this.name, name, "name"); //$NON-NLS-1$
		this.name = name;
	}


	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
