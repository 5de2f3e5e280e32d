/*
 * Composite key of two nullable Integer ids with value equality.
 */
package com.braritro.framework.client.base;

import java.io.Serializable;

public class RelationPK implements Serializable {
	
	/**
	 * Public and mutable, but hashCode depends on both ids, so changing one while the key is in a
	 * hash set or map breaks lookup.
	 */
	public Integer leftId;
	public Integer rightId;
	
	/**
	 * Leaves both ids null.
	 */
	public RelationPK() {
		super();
	}
	
	public RelationPK(Integer leftId, Integer rightId) {
		this.leftId = leftId;
		this.rightId = rightId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if ((!(obj instanceof RelationPK))) return false;
		RelationPK that = (RelationPK)obj;
		// Two nulls count as equal; a null on one side only makes the keys differ.
		if (that.leftId == null ? leftId != null : !that.leftId.equals(leftId)) return false;
		return that.rightId == null ? rightId == null : that.rightId.equals(rightId);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Example: leftId 1 and rightId 2 give 37*(37*17+1)+2 = 37*630+2 = 23312.
		int result = 17;
		result = 37 * result + (leftId != null ? leftId.hashCode() : 0);
		result = 37 * result + (rightId != null ? rightId.hashCode() : 0);
		return result;
	}

	/**
	 * @return the leftId
	 */
	public Integer getLeftId() {
		return leftId;
	}

	/**
	 * @param leftId the leftId to set
	 */
	public void setLeftId(Integer leftId) {
		this.leftId = leftId;
	}

	/**
	 * @return the rightId
	 */
	public Integer getRightId() {
		return rightId;
	}

	/**
	 * @param rightId the rightId to set
	 */
	public void setRightId(Integer rightId) {
		this.rightId = rightId;
	}

}
