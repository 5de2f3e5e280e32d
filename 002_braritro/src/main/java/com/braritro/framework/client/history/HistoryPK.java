package com.braritro.framework.client.history;

import javax.persistence.Column;
import javax.persistence.Transient;

/**
 * HistoryPK, used for classes that constructor id or internalId
 */
public class HistoryPK implements HistoryPKBase<Integer, Long> {
	
	/**
	 * Represents the normal id using for syncing and applying
	 */
	public Integer id;
	
	/**
	 * Represents the normal id using for syncing and applying
	 */
	@Override
    @Column(name="ID")
	public Integer getId() {
		return id;
	}
	
	/**
	 * Expiring, used for history items
	 */
	@Override
    @Column(name="EXPIRING")
	public Long getExpiring() {
		return expiring;
	}

	/**
	 * Expiring, used for history items
	 */
	public Long expiring;
	
	/**
	 * Constructor
	 */
	public HistoryPK(){
		// Expiring defaults to 0 so equals never dereferences a null expiring.
		expiring = HistoryDTO.ZERO_LONG;
	}
	
	/**
	 * Constructor
	 */
	public HistoryPK(Integer id, Long expiring){
		this.id = id;
		this.expiring = expiring;
	}
	
	/**
	 * Constructor
	 */
	public HistoryPK(Integer id){
		this.id = id;
		this.expiring = HistoryDTO.ZERO_LONG;
	}
	
	/**
	 * History PK equals
	 */
	@Override
	public boolean equals(Object obj){
		if(obj == null) return false;
		if(!(obj instanceof HistoryPK)) return false;
		HistoryPK that = (HistoryPK)obj;
		// A null id compares by internalId, so an unsaved key never equals a saved key with the
		// same expiring.
		int thatId = that.id == null ? that.internalId : that.id;
		int thisId = this.id == null ? this.internalId : this.id;
		// Throws NullPointerException if the other key's expiring is null, which the two-argument
		// constructor allows.
		return thatId == thisId && that.expiring.equals(expiring);
	}
	
	@Transient
	int internalId = 0;
	
	/**
	 * Zero marks "not computed"; a key whose hash is really 0 is recomputed on every call.
	 */
	private transient int hashCodeCache = 0;
	@Override
	public int hashCode(){
		if(this.hashCodeCache != 0){
			return this.hashCodeCache;	
		}else{
			// Example: id 5, expiring 2 gives 17 + 185 + 74 = 276. Only the low 32 bits of
			// expiring count.
			this.hashCodeCache = 17 + (id == null ? internalId * 37 : id * 37) + (expiring == null ? 0 : expiring.intValue() * 37);
			return this.hashCodeCache;
		}
	}
	
	/**
	 * Sets the id to a new value 
	 * 
	 * @param id
	 */
	public void setId(Integer id){
		this.id = id;
		// Clears the cached hash so the next hashCode call reflects the new id.
		this.hashCodeCache = 0;
	}
	
	/**
	 * Sets the expiring to a new value
	 *  
	 * @param expiring
	 */
	public void setExpiring(Long expiring){
		// Null maps to 0 so equals stays null-safe.
		if(expiring == null) expiring = HistoryDTO.ZERO_LONG;
		this.expiring = expiring;
		this.hashCodeCache = 0;
	}
	
	@Override
	public String toString() {
		return String.format("[id:%d, expiring:%d]", id, expiring);
	}
	
}
