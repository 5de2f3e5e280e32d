package com.braritro.framework.client.history;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Transient;

public class HistoryTSPK implements  Serializable {
	/**
	 * Default expiring value; parsed with the JVM default time zone, so its instant depends on
	 * that zone.
	 */
	public static final String ZERO_VALUE = "0001-01-01 00:00:00.000";
	public static final Date ZERO_TIME = Timestamp.valueOf(ZERO_VALUE);
	@Transient
	int internalId = 0;
	
	private Integer id;
	/**
	 * Defaults to ZERO_TIME so equals can compare the milliseconds without a null check.
	 */
	private Date expiring = ZERO_TIME;
	
	private transient int hashCodeCache = 0;
	
	public HistoryTSPK() {
	}
	/**
	 * @param id
	 * @param timestamp
	 */
	public HistoryTSPK(Integer id, Date timestamp) {
		this.id = id;
		this.expiring = timestamp;
	}
	public HistoryTSPK(Integer id) {
		this.id = id;
	}
	
	
	@Column(name="ID")
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
		hashCodeCache = 0;
	}

	@Column(name="EXPIRING")
	public Date getExpiring() {
		return expiring;
	}
	public void setExpiring(Date timestamp) {
		if (timestamp == null) {
			timestamp = ZERO_TIME;
		}
		this.expiring = timestamp;
		hashCodeCache = 0;
	}
	/**
	 * Takes epoch milliseconds; the stored Date is a plain java.util.Date, not a Timestamp.
	 */
	public void setExpiring(long time) {
		this.expiring = new Date(time);
		hashCodeCache = 0;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (!(obj instanceof HistoryTSPK)) return false;
		HistoryTSPK that = (HistoryTSPK) obj;
		int thatId = that.id == null ? that.internalId : that.id.intValue();
		int thisId = id == null ? internalId : id.intValue();
		// Compare by milliseconds so a Timestamp and a plain Date for the same instant are equal
		// regardless of which side is the Timestamp.
		return thatId == thisId && that.expiring.getTime() == expiring.getTime();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// A result of 0 is recomputed each time; the cached value also goes stale if the held Date
		// is mutated.
		return hashCodeCache != 0 ? hashCodeCache : 
			(hashCodeCache = 17 + (id == null ? internalId * 37 : id.intValue() * 37) + (expiring == null ? 0 : expiring.hashCode()));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "[id:" + this.id + ", expiring:" + this.expiring + "]";
	}

	
}
