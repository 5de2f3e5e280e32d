/*
 * DTO keyed by a HistoryPK made of an id and an expiring value, with the key created lazily by
 * getPk. Until a real id is set, each instance gets a provisional internalId from getNextId, which
 * the key's equals and hashCode use in place of the missing id. Because hashCode and equals
 * delegate to the key, two new unsaved objects stay distinct, and replacing the key or its id
 * changes both.
 */
package com.braritro.framework.client.history;

import com.braritro.framework.client.base.IntegerIdDTO;

public class HistoryDTO extends IntegerIdDTO {
	public static final Long ZERO_LONG = Long.valueOf(0);
	public static final Integer ZERO_INT = Integer.valueOf(0);
	
	protected HistoryPK pk;
	public HistoryDTO() {
		getPk().internalId = this.getNextId();
	}
	public HistoryDTO(HistoryDTO historyDto) {
		super(historyDto);
		getPk().internalId = this.getNextId();
		// Copying replaces the key object just given a fresh internalId with a key of its own
		// holding the source's id, expiring and internalId.
		copyFields(historyDto);
	}
	private void copyFields(HistoryDTO historyDto) {
		if (historyDto != null) {
			HistoryPK pk = new HistoryPK(historyDto.getPk().getId(), historyDto.getPk().getExpiring());
			pk.internalId = historyDto.getPk().internalId;
			setPk(pk);
		}
	}
	
	public HistoryPK getPk() {
		if (pk == null) {
			pk = new HistoryPK();
		}
		return pk;
	}
	public void setPk(HistoryPK pk) {
		setModified(this.pk, pk, "pk");
		this.pk = pk;
	}
	public Integer getInternalId() {
		// Falls back to the provisional number: with id null and internalId 5 this returns 5.
		return getPk().getId() != null ? getPk().getId() : Integer.valueOf(getPk().internalId);
	}
	public Integer getNumberId() {
		return getPk().getId();
	}
	public Integer getId() {
		return getPk().getId();
	}

	public void setNumberId(Number id) {
		super.setNumberId(id);
		// A null or negative id is stored as null and a fresh internalId is drawn so the object
		// stays distinct; a non-negative id must be an Integer, or the cast throws
		// ClassCastException.
		getPk().setId(id != null && id.intValue() >= 0 ? (Integer)id : null);
		if (getPk().getId() == null) {
			getPk().internalId = getNextId();
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return getPk().hashCode();
	}
	@Override
	public String toString() {
		return "[pk" + getPk().toString() + ", creating:" + creating + ", account:" + account + "]";
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!getClass().isAssignableFrom(obj.getClass()))
			return false;
		HistoryDTO that = (HistoryDTO) obj;
        return that.getPk().equals(getPk());
	}
}
