package com.braritro.framework.client.base;

import com.braritro.framework.client.DTOModifiedListener;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NumberIdDTO<T extends Number> extends  BaseDTO {
	
	/**
	 * Held as Number so setNumberId can take any Number; the getters cast to T unchecked.
	 */
	private Number id;

	/**
	 * Transient, so it is null after deserialization; every use checks for null and
	 * addModifyListener recreates it.
	 */
	protected transient Set<DTOModifiedListener> listeners = new HashSet<DTOModifiedListener>();

	protected Date creating;

	protected Integer account;
	
	protected T getNextId() {
		throw new AbstractMethodError("NumberIdDTO.getNextId()");
	}
	
	public NumberIdDTO(NumberIdDTO<T> numberDto) {
		super(numberDto);
		copyFields(numberDto);
	}

	/**
	 * The raw id is copied, a temporary negative one too, so a copy of an unsaved DTO equals its
	 * source. A null source leaves id null.
	 */
	private void copyFields(NumberIdDTO<T> numberDto) {
		if (numberDto != null) {
			setNumberId(numberDto.getInternalId());
			setCreating(numberDto.getCreating());
			setAccount(numberDto.getAccount());
		}
	}

	/**
	 * Subclasses must override getNextId; it runs here, before subclass instance fields are
	 * initialized.
	 */
	public NumberIdDTO() {
		id = getNextId();
	}

	public NumberIdDTO(T id) {
		this.id = id;
	}

	@SuppressWarnings("unchecked")
	public T  getInternalId() {
		return (T) id;
	}

	/**
	 * @return the id, or null while only a temporary negative id is assigned
	 */
	@SuppressWarnings("unchecked")
	public T getNumberId() {
		if ((id != null) && (id.longValue() < 0)) {
			return null;
		}
		return (T) id;
	}
	
	/**
	 * @param creating the creating to set
	 */
	public void setCreating(Date creating) {
		setModified(this.creating, creating, "creating");
		this.creating = creating;
	}

	/**
	 * @return the creatingTime
	 */
	public Long getCreatingLong() {
		return ((creating != null) ? creating.getTime() : null);
	}

	/**
	 * @return the creating
	 */
	public Date getCreating() {
		return creating;
	}

	/**
	 * @param creating the creatingTime to set
	 */
	public void setCreating(Long creating) {
		setCreating((creating != null) ? new Date(creating) : null);
	}

	/**
	 * @param creating the creatingTime to set
	 */
	public void setCreating(long creating) {
		setCreating(new Date(creating));
	}

	public Integer getAccount() {
		return account;
	}
	
	public void setAccount(Integer account) {
		setModified(this.account, account, "account");
		this.account = account;
	}
	
	public void removeModifyListener(DTOModifiedListener listener) {
		if (listeners != null) listeners.remove(listener);
	}

	@Override
	protected void processModified() {
		if (isModified() && (listeners != null) && (!listeners.isEmpty())) {
			for (DTOModifiedListener listener : listeners) {
				listener.dtoModified(this);
			}
		}
		super.processModified();
	}

	/**
	 * @param listener the listener to modify data listeners 
	 */
	public void addModifyListener(DTOModifiedListener listener) {
		if (listeners == null) {
			listeners = new HashSet<DTOModifiedListener>();
		} 
		listeners.add(listener);
	}

	public void clearNumberId() {
		setNumberId(null);
	}

	/**
	 * Sets the id; null assigns a new temporary id.
	 * @param id
	 */
	public void setNumberId(Number id) {
		// The change is recorded against the argument as passed, before null is replaced by a
		// temporary id.
		setModified(this.id, id, "id");
		if (id == null) id = getNextId();
		this.id = id;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		NumberIdDTO<?> that = (NumberIdDTO<?>) obj;

		return (that.id.equals(this.id));
	}

	@Override
	public int hashCode() {
		int result = this.getClass().hashCode();
		result += 37 * id.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "[id:" + getNumberId() + "]";
	}

}
