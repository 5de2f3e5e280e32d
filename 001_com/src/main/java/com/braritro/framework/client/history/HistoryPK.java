/*
 * Composite key of id and expiring, where expiring starts at zero and setExpiring turns null into
 * zero. When id is null, the internalId stands in for it in equals and hashCode. The hash is
 * cached and the setters reset the cache.
 */
package com.braritro.framework.client.history;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Transient;

public class HistoryPK implements  Serializable {
	public  Integer id;
	public  Long expiring = HistoryDTO.ZERO_LONG;
	
	@Column(name="ID")
	public Integer getId() {
		return id;
	}
	@Column(name="EXPIRING")
	public Long getExpiring() {
		return expiring;
	}
	
	public HistoryPK() {
	}
	/**
	 * @param id
	 * @param expiring
	 */
	public HistoryPK(Integer id, Long expiring) {
		this.id = id;
		this.expiring = expiring;
	}
	public HistoryPK(Integer id) {
		this.id = id;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof HistoryPK)) return false;
		HistoryPK that = (HistoryPK) obj;
		int thatId = that.id == null ? that.internalId : that.id.intValue();
		int thisId = id == null ? internalId : id.intValue();
		// Ids are compared as ints, so a key with id 3 equals a key with null id and internalId 3
		// when their expiring values match.
		return thatId == thisId && that.expiring.equals(expiring);
	}
	@Transient
	int internalId = 0;
	private transient int hashCodeCache = 0;
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Only the low 32 bits of expiring enter the hash; a computed result of zero is recomputed
		// on each call, because zero marks the cache as empty.
		return hashCodeCache != 0 ? hashCodeCache : 
			(hashCodeCache = 17 + (id == null ? internalId * 37 : id.intValue() * 37) + (expiring == null ? 0 : expiring.intValue() * 37));
	}
	public void setId(Integer id) {
		this.id = id;
		hashCodeCache = 0;
	}
	public void setExpiring(Long expiring) {
		if (expiring == null) {
			expiring = HistoryDTO.ZERO_LONG;
		}
		this.expiring = expiring;
		hashCodeCache = 0;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return String.format("[id:%d, expiring:%d]", this.id, this.expiring);
	}

	
}
