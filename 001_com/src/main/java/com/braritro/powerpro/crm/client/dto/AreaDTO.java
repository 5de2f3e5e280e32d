/*
 * Change-tracked area record that forms a tree: each area stores only its parent's id, and the
 * parent AreaDTO is resolved on demand through the property registered in the constructor. Names
 * are validated on set, compared for ordering and joined with parent names to build a path-like
 * full name.
 */
package com.braritro.powerpro.crm.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.HierarchicalItem;
import com.braritro.framework.client.history.HistoryDTO;
import com.braritro.powerpro.crm.client.Messages;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

@ServerLoader("AreaLoaderLocal")
public class AreaDTO extends HistoryDTO implements Comparable<AreaDTO>, HierarchicalItem<AreaDTO, Integer> {
	private String name;
	private String description;

	private static final String PARENT_AREA = "PARENT_AREA";

	/**
	 * Registers the parent link under PARENT_AREA so setParentId can store an id and getParentItem
	 * can resolve it to an AreaDTO.
	 */
	public AreaDTO() {
		registerProperty(AreaDTO.class, PARENT_AREA, false);
	}

	@Override
	public AreaDTO getParentItem() {
		return getPropertyValue(PARENT_AREA);
	}

	/**
	 * Null, empty or whitespace-only names are rejected with a localized veto before anything is
	 * recorded, so the old name stays in place.
	 */
	public void setName(String name) throws PropertyVetoException {
		if (name==null || name.trim().length()==0)
			throw new PropertyVetoException(Messages.getString("AreaDTO.0"), //$NON-NLS-1$
					new PropertyChangeEvent(this, "name", this.name,name));
		// Must run before the assignment so the change tracker gets the old value alongside the
		// new one.
		setModified(this.name, name, "name"); //$NON-NLS-1$
		this.name = name;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		setModified(this.description, description, "description"); //$NON-NLS-1$
		this.description = description;
	}

	public void setParentId(Integer parentAreaId){
		putObjectValue(PARENT_AREA, parentAreaId);
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the parent area id
	 */
	public Integer getParentId() {
		return (Integer) getObjectValue(PARENT_AREA);
	}

	/**
	 * Orders by name alone; a null argument sorts after this area.
	 */
	@Override
	public int compareTo(AreaDTO another) {
		if (another!=null)
			return name.compareTo(another.name);
		else
			return -1;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Walks up through the parents and joins their names with a backslash: an area Sofia whose
	 * parent Bulgaria has no parent yields Bulgaria\Sofia.
	 */
	@Override
	public String getFullName() {
		if (getParentId()!=null)
			return getParentItem().getFullName()+"\\"+name;
		else
			return name;
	}
}
