/*
 * Keeps the same provisional-id scheme as HistoryDTO but is keyed by a HistoryTSPK, whose expiring
 * part is a date. A provisional internalId from getNextId identifies the object until setNumberId
 * stores a non-negative Integer id. hashCode and equals depend solely on the key, so changing the
 * key or its id changes both.
 */
package com.braritro.framework.client.history;

import com.braritro.framework.client.base.IntegerIdDTO;

public class HistoryTSDTO extends IntegerIdDTO {
	protected HistoryTSPK pk;
	public HistoryTSDTO() {
		getPk().internalId = this.getNextId();
	}
	public HistoryTSDTO(HistoryTSDTO historyDto) {
		super(historyDto);
		// internalId is set on the fresh default key, then copyFields swaps in a key of its own
		// holding the source's id, expiring and internalId.
		getPk().internalId = this.getNextId();
		copyFields(historyDto);
	}
	private void copyFields(HistoryTSDTO historyDto) {
		if (historyDto != null) {
			HistoryTSPK pk = new HistoryTSPK(historyDto.getPk().getId(), historyDto.getPk().getExpiring());
			pk.internalId = historyDto.getPk().internalId;
			setPk(pk);
		}
	}
	
	public HistoryTSPK getPk() {
		if (pk == null) {
			pk = new HistoryTSPK();
		}
		return pk;
	}
	public void setPk(HistoryTSPK pk) {
		setModified(this.pk, pk, "pk");
		this.pk = pk;
	}
	public Integer getInternalId() {
		// Returns the stored id, or the provisional number when none is set; for example, a new
		// object given internalId 7 returns 7.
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
		// A null or negative id clears the key's id and draws a fresh internalId so the object
		// stays distinct; a Number that is not an Integer fails the cast.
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
		HistoryTSDTO that = (HistoryTSDTO) obj;
        return that.getPk().equals(getPk());
	}
}
