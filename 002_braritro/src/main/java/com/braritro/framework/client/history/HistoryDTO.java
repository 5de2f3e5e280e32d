/*
 * Gives history records a composite key of id and expiring instead of a plain integer id. Until a
 * real id exists, a generated internalId in the key keeps each new object distinct for equals and
 * hashCode.
 */
package com.braritro.framework.client.history;

import com.braritro.framework.client.base.IntegerIdDTO;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * History DTO
 */
public class HistoryDTO extends IntegerIdDTO {

	public static final Long ZERO_LONG = 0L;
	public static final Integer ZERO_INT = 0;
	
	/**
	 * HistoryDTO Constructor
	 */
	public HistoryDTO() {
		// Without this, every unsaved record would have internalId 0 and so compare equal.
		getPk().internalId = getNextId();
	}
	
	/**
	 * HistoryDTO Constructor
	 */
	public HistoryDTO(HistoryDTO historyDto) {
		super(historyDto);
		getPk().internalId = getNextId();
	}
	
	protected void copyIdentity(HistoryDTO dto){
		super.copyIdentity(dto);
		// A new key object, so the copy never shares the source's mutable pk.
		setPk(new HistoryPK(dto.getPk().getId(), dto.getPk().getExpiring()));
	}
	
    // <editor-fold defaultstate="collapsed" desc="Bean Properties">
	
  	private void copyFields(HistoryDTO historyDto){
  		if(historyDto != null){
  			// Shares the pk instance, so later changes to it affect both objects.
  			setPk(historyDto.getPk());
  		}
  	}
  	
  	protected HistoryPK pk;

    /**
     * Primary Key
     */
  	@JsonIgnore
  	public HistoryPK getPk() {
  		if(pk == null){
  			pk = new HistoryPK();
  		}
		return pk;
	}
	/**
	 * Primary Key
	 */
	public void setPk(HistoryPK pk) {
		setModified(this.pk, pk, "pk");
		this.pk = pk;
	}
  	
    // </editor-fold>
	
	
	@Override
	public Integer getInternalId() {
		return getPk().getId() != null ? getPk().getId() : new Integer(getPk().internalId);
	}
	
	@Override
	public Integer getNumberId() {
		return getPk().getId();
	}
	
	@Override
	public Integer getId() {
		return getPk().getId();
	}
	
	@Override
	public void setNumberId(Number id){
		super.setNumberId(id);
		getPk().setId(id != null && id.intValue() >= 0 ? Integer.valueOf(id.intValue()) : null);
		if(getPk().getId() == null){
			getPk().internalId = getNextId();
		}
	}
	
	@Override
	public int hashCode() {
		return getPk().hashCode();
	}
	
	@Override
	public String toString() {
		return "[pk" + getPk().toString() + ", creating:" + creating + ", account:" + account + "]";
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Only objects of this class or a subclass can match.
		if(!getClass().isAssignableFrom(obj.getClass())){
			return false;
		}
		
		HistoryDTO that = (HistoryDTO) obj;
		return that.getPk().equals(this.getPk());
	}

}
