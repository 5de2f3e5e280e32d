package com.braritro.framework.client.history;

import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Transient;

/**
 * This class is used as a primary or a foreign key to a history table. It uses java.util.Date for the expiring column.
 */
public class HistoryTSPK implements HistoryPKBase<Integer, Date>{
	
	public static final String ZERO_VALUE = "0001-01-01 00:00:00.000";
	public static final Date ZERO_TIME; 
	
	static{
		// Timestamp.valueOf parses the JDBC escape format, yyyy-mm-dd hh:mm:ss.fffffffff.
		ZERO_TIME = Timestamp.valueOf(ZERO_VALUE);	
	}
	
	/**
	 * Constructor
	 */
	public HistoryTSPK(){
		this.expiring = ZERO_TIME;
	}
	
	/**
	 * Constructor
	 */
	public HistoryTSPK(Integer id, Date expiring){
		this.id = id;
		this.expiring = expiring;
	}
	
	/**
	 * Constructor
	 */
	public HistoryTSPK(Integer id){
		this.id = id;
		this.expiring = ZERO_TIME;
	}

	@Transient
	int internalId = 0;
	
	public Integer id;
	@Column(name="ID")
	@Override
	public Integer getId() {
		return id;
	}
	
	/**
	 * Sets the id to a new value 
	 * 
	 * @param id
	 */
	public void setId(Integer id){
		this.id = id;
		this.hashCodeCache = 0;
	}
	
	public Date expiring;
	@Override
    @Column(name="EXPIRING")
	public Date getExpiring() {
		return expiring;
	}
    
    /**
     * Sets the expiring to a new value
     * 
     * @param expiring
     */
    public void setExpiring(Date expiring){
		if(expiring == null) expiring = ZERO_TIME;
		this.expiring = expiring;
		this.hashCodeCache = 0;
	}
    
    /**
     * Sets the expiring to a new value
     * 
     * @param lexpiring
     */
	public void setExpiring(long lexpiring){
		// Interpreted as milliseconds since the epoch.
		this.expiring = new Date(lexpiring);
		this.hashCodeCache = 0;
	}
	
	/**
	 * Returns true if the id and expiring is equal
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj == null) return false;
		if(!(obj instanceof HistoryTSPK)) return false;
		HistoryTSPK that = (HistoryTSPK)obj;
		int thatId = that.id == null ? that.internalId : that.id;
		int thisId = this.id == null ? this.internalId : this.id;
		// Compared by milliseconds, so a Timestamp and a plain Date for the same instant are equal
		// whichever side is the Timestamp.
		return thatId == thisId && that.expiring.getTime() == expiring.getTime();
	}
	
	private transient int hashCodeCache = 0;
	@Override
	public int hashCode() {
		// A cached value of 0 is indistinguishable from "not computed", so such a hash is
		// recomputed each call.
		if(this.hashCodeCache != 0){
			
			return this.hashCodeCache;
			
		}else{
			
			// Uses expiring.hashCode(), so all bits of the time contribute, unlike HistoryPK.
			this.hashCodeCache = 17 + (id == null ? internalId * 37 : id * 37) + (expiring == null ? 0 : expiring.hashCode());
			return this.hashCodeCache;
			
		}
	}
	
	@Override
	public String toString() {
		return "[id:" + id + ", expiring:" + expiring + "]";
	}

}
