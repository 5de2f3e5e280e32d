/*
 * Relation key that adds an expiring value to the inherited pair of ids, defaulting to zero when
 * the two-id constructor is used.
 */
package com.braritro.framework.client.history;

import com.braritro.framework.client.base.RelationPK;

public class HistoryRelationPK extends RelationPK {
	public  Long expiring = HistoryDTO.ZERO_LONG;

	public HistoryRelationPK() {
	}

	/**
	 * @param leftId
	 * @param rightId
	 */
	public HistoryRelationPK(Integer leftId, Integer rightId) {
		this(leftId, rightId, HistoryDTO.ZERO_LONG);
	}

	/**
	 * @param leftId
	 * @param rightId
	 * @param expiring
	 */
	public HistoryRelationPK(Integer leftId, Integer rightId, Long expiring) {
		super(leftId, rightId);
		this.expiring = expiring;
	}
	@Override
	public int hashCode() {
		// Adds the low 32 bits of expiring, times 37, to the inherited hash; a null expiring adds
		// nothing.
		return super.hashCode() + (expiring == null ? 0 : expiring.intValue() * 37); 
	}
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HistoryRelationPK)) {
			return false;
		}
		boolean result = super.equals(obj);
		if (result) {
			HistoryRelationPK pk = (HistoryRelationPK) obj;
			// Matching references, including both null, count as equal; otherwise Long.equals
			// compares the values, so two separate Long objects holding 5 match.
			return expiring == pk.expiring || (expiring != null && expiring.equals(pk.expiring));
		}
		return result;
	}

	/**
	 * @return the expiring
	 */
	public Long getExpiring() {
		return expiring;
	}

	/**
	 * @param expiring the expiring to set
	 */
	public void setExpiring(Long expiring) {
		this.expiring = expiring;
	}
	
	
}
