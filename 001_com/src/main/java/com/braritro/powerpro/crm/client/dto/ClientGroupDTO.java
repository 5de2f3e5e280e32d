package com.braritro.powerpro.crm.client.dto;

import com.braritro.framework.client.annotation.ServerLoader;
import com.braritro.framework.client.base.HierarchicalItem;
import com.braritro.framework.client.history.HistoryDTO;

@ServerLoader("ClientGroupLoaderLocal")
public class ClientGroupDTO extends HistoryDTO implements HierarchicalItem<ClientGroupDTO,Integer>, Comparable<ClientGroupDTO>{
	private String name;
	private String description;
	private Integer parentId;
	private boolean hidden;
	private boolean deliverer;
	
	private static final String PARENT_CLIENT_GROUP = "parentClientGroup"; //$NON-NLS-1$

	public ClientGroupDTO() {
		// The parent group is resolved lazily from parentId through this property.
		registerProperty(ClientGroupDTO.class, PARENT_CLIENT_GROUP, false);
	}
	/**
	 * @return the parent group
	 */
	public ClientGroupDTO getParentItem() {
		return (ClientGroupDTO) getPropertyValue(PARENT_CLIENT_GROUP, parentId);
	}

	public void setName(String aName) {
		setModified(name, aName, "name"); //$NON-NLS-1$
		this.name = aName;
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
	
	public void setParentId(Integer aId) {
		// The cached parent is dropped only when the id really changes, so the next
		// getParentItem() loads the new parent. removeProperty runs before the field is
		// overwritten, so it still sees the old id.
		if (setModified(this.parentId, aId, "parentId")) //$NON-NLS-1$
		{
			removeProperty(PARENT_CLIENT_GROUP, parentId);
		}
		this.parentId = aId;
	}
	
	/**
	 * @param hidden the hidden to set
	 */
	public void setHidden(boolean hidden) {
		setModified(this.hidden, hidden, "hidden"); //$NON-NLS-1$
		this.hidden = hidden;
	}

	/**
	 * @param deliverer the deliverer to set
	 */
	public void setDeliverer(boolean deliverer) {
		setModified(this.deliverer, deliverer, "deliverer"); //$NON-NLS-1$
		this.deliverer = deliverer;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the parent id
	 */
	public Integer getParentId() {
		return parentId;
	}
	/**
	 * @return the hidden
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * @return the deliverer
	 */
	public boolean isDeliverer() {
		return deliverer;
	}

	@Override
	public int compareTo(ClientGroupDTO o) {
		// Groups are ordered by their full path, e.g. "A\B" versus "A\C". A failure in resolving
		// the parent chain, or a null argument, is rethrown as an Error.
		try {
			return getFullName().compareTo(o.getFullName());
		} catch (Exception ex) {
			throw new Error(ex); //this is critical exception...
		}
	}

	@Override
	public String toString() {
		return name;
	}
	@Override
	public String getFullName() {
		// Recurses through each parent. A cycle in parent ids would never end.
		if (getParentId()!=null)
			return getParentItem().getFullName()+"\\"+name;
		else
			return name;
	}
}
